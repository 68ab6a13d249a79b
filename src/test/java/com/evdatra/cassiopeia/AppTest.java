package com.evdatra.cassiopeia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.server.StubServer;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.util.Constants;
import com.evdatra.cassiopeia.util.LoginCacheUtil;
import com.evdatra.cassiopeia.util.WebUtility;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * Base of the app's tests: one in-process server replacement for the whole run, with the app's
 * settings pointed at it before Constants is read.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

	static {
		startServer();
	}

	/** The server replacement of this run. */
	public static StubServer server;

	/** Starts the server replacement once per JVM and points cassiopeia.url and cassiopeia.weather.url at it. */
	public static synchronized void startServer() {
		if (System.getProperty("cassiopeia.url") == null) {
			server = StubServer.start(0);
			System.setProperty("cassiopeia.url", server.baseUrl());
			System.setProperty("cassiopeia.weather.url", server.baseUrl().replace("cassiopeia/", ""));
		}
	}

	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.currentTimeMillis() % 1000000) * 10);

	/** A phone number that no user has registered yet in this run. */
	public static String newPhone() {
		return String.format("137%08d", PHONES.incrementAndGet());
	}

	/** Registers a new user with the server and stores the login as LoginActivity does. */
	public static MobileUser registerAndLogin() {
		try {
			String phone = newPhone();
			Context context = RuntimeEnvironment.getApplication();
			ConnectionUtil cu = ConnectionUtil.getInstance(context);
			JSONObject regist = new JSONObject().put("telphone", phone).put("loginName", phone).put("pwd", "secret1");
			WebUtility.httpPost(Constants.DEFAULT_URL + ConnectionUtil.INTERFACE_USER_REGIST, cu.getPostConnectParam(regist), null);
			JSONObject login = new JSONObject().put("telphone", phone).put("password", "secret1");
			JSONObject answer = new JSONObject(WebUtility.httpPost(Constants.DEFAULT_URL + ConnectionUtil.INTERFACE_USER_LOGIN,
					cu.getPostConnectParam(login), null));
			MobileUser user = MobileUser.getInstanceFromJSON(answer.getJSONObject("obj").toString());
			LoginCacheUtil.saveLoginInfo(context, answer.getString("token"), user, "secret1", 7);
			return user;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds: BaseTask works on a thread pool and posts back. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("condition not met within 10 s");
	}
}
