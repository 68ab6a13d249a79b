/*
 * Gives every app test the same server and login setup. When the class first loads it starts one
 * StubServer and points the app's service and weather URLs at it through system properties, and
 * each test starts with no cache helper left over. The static helpers drive the app as a user
 * would: registerAndLogin and call reach the server through ConnectionUtil and WebUtility, waitFor
 * pumps the paused main looper until background work has posted back, locateAt and noFixYet reset
 * the location singleton, and the list helpers convert between data rows and adapter positions.
 */
package com.evdatra.cassiopeia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.server.StubServer;
import com.evdatra.cassiopeia.util.BaiduLocationUtil;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.util.Constants;
import com.evdatra.cassiopeia.util.LoginCacheUtil;
import com.evdatra.cassiopeia.util.WebUtility;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * Base of the app's tests: one in-process server replacement for the whole run, with the app's
 * settings pointed at it before Constants is read; and the helpers the test classes share.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

	static {
		// Runs once, when AppTest is first initialized, which is before any subclass's test method
		// and so before app code reads the URL properties.
		startServer();
	}

	/** The server replacement of this run. */
	public static StubServer server;

	/** Starts the server replacement once per JVM and points cassiopeia.url and cassiopeia.weather.url at it. */
	private static synchronized void startServer() {
		// Skips everything when cassiopeia.url is already set, so later loads in the same JVM
		// reuse the first server; if the property comes from outside, server stays null.
		if (System.getProperty("cassiopeia.url") == null) {
			server = StubServer.start(0);
			System.setProperty("cassiopeia.url", server.baseUrl());
			// Drops the "cassiopeia/" segment, so a base URL ending in /cassiopeia/ gives the same
			// host's root for the weather service.
			System.setProperty("cassiopeia.weather.url", server.baseUrl().replace("cassiopeia/", ""));
		}
	}

	/**
	 * OrmLite keeps BaseTask's cache helper in a static that outlives a test, with an earlier test's
	 * database open: each test starts on its own app's empty cache, as a fresh install does.
	 */
	@Before
	public void freshCache() {
		OpenHelperManager.setHelper(null);
	}

	/**
	 * Seeds the counter from the clock so numbers differ between runs: millis ending in 123456
	 * give a seed of 1234560, and no seed exceeds 9999990.
	 */
	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.currentTimeMillis() % 1000000) * 10);

	/** A phone number that no user has registered yet in this run. */
	public static String newPhone() {
		// Pads the counter to eight digits after the prefix; the first call after a seed of
		// 1234560 gives 13701234561.
		return String.format("137%08d", PHONES.incrementAndGet());
	}

	/** Registers a new user with the server and stores the login as LoginActivity does. */
	public static MobileUser registerAndLogin() {
		try {
			String phone = newPhone();
			Context context = RuntimeEnvironment.getApplication();
			ConnectionUtil cu = ConnectionUtil.getInstance(context);
			// Registers with password secret1, which the tests' own logins reuse; the registration
			// answer is not read, so a failed registration only shows when the login answer below
			// lacks obj.
			JSONObject regist = new JSONObject().put("telphone", phone).put("loginName", phone).put("pwd", "secret1");
			WebUtility.httpPost(Constants.DEFAULT_URL + ConnectionUtil.INTERFACE_USER_REGIST, cu.getPostConnectParam(regist), null);
			JSONObject login = new JSONObject().put("telphone", phone).put("password", "secret1");
			JSONObject answer = new JSONObject(WebUtility.httpPost(Constants.DEFAULT_URL + ConnectionUtil.INTERFACE_USER_LOGIN,
					cu.getPostConnectParam(login), null));
			// The login answer holds the user under obj and the session token under token; both go
			// into the login cache, so screens and call() find the user logged in.
			MobileUser user = MobileUser.getInstanceFromJSON(answer.getJSONObject("obj").toString());
			LoginCacheUtil.saveLoginInfo(context, answer.getString("token"), user, "secret1", 7);
			return user;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds: BaseTask works on a thread pool and posts back. */
	public static void waitFor(BooleanSupplier condition) {
		// Gives background work 30 seconds; in paused looper mode, posted results run only when
		// the main looper is idled here.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// Idles before testing the condition, so even a condition that already holds gets one
			// pass of queued main-thread work; StartApp's show() relies on this with an
			// always-true condition.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("condition not met within 30 s");
	}

	/** A request as the app sends it, with the stored login's token. */
	public static JSONObject call(String api, JSONObject params) {
		try {
			Context app = RuntimeEnvironment.getApplication();
			// Writes the token into the caller's params object itself before sending it.
			params.put("token", LoginCacheUtil.getToken(app));
			return new JSONObject(WebUtility.httpPost(Constants.DEFAULT_URL + api,
					ConnectionUtil.getInstance(app).getPostConnectParam(params), null));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The device's last fix, taken up as FirstFrameActivity starts the location: BaiduLocationUtil
	 * is made anew, as the singleton may hold an earlier test's app and fix.
	 */
	public static void locateAt(double lat, double lng) {
		// Clears the singleton first so getInstance below builds one bound to this test's
		// application.
		noFixYet();
		Context app = RuntimeEnvironment.getApplication();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Enables GPS on the shadow LocationManager and sets its last known fix to the given
		// point.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		BaiduLocationUtil util = BaiduLocationUtil.getInstance(app);
		util.setLocationServiceStatus(true);
		util.registerListener();
		util.mLocationClient.start();
		// Lets callbacks posted by starting the client run before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A device that knows no location: BaiduLocationUtil is made anew, with no fix from an earlier test. */
	public static void noFixYet() {
		try {
			java.lang.reflect.Field instance = BaiduLocationUtil.class.getDeclaredField("instance");
			instance.setAccessible(true);
			// The target is null because the field is static; the next getInstance call then
			// builds a fresh instance.
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The list's data rows: without its headers (pull header, no-data tip) and footers. */
	public static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// For example, an adapter count of 17 with one header and one footer gives 15 data rows.
		return a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	public static View row(ListView list, int index) {
		// Shifts the data-row index past the headers and builds a fresh view without a
		// convertView, so index 0 is the first data row.
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	/** The list's last footer: the load-more footer of an XListView. */
	public static View footer(ListView list) {
		ListAdapter a = list.getAdapter();
		return a.getView(a.getCount() - 1, null, list);
	}

	/** A finger pulling the list down from its top and letting go. */
	public static void pullDown(ListView list) {
		// One touch at x 100, 20 ms apart: a down at y 50, moves to 60, 400 and 450, and an up at
		// 450.
		float[] ys = { 50, 60, 400, 450, 450 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, actions[i], 100, ys[i], 0));
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
