/*
 * Covers app start and the tab screen: the splash decides between the guide and the tabs, the five
 * tabs show their fragments, the version check offers a download, and the unread badge and the
 * home tab's content load. It also checks the push receiver and the fallback to cached answers
 * when the server fails. Most checks poll with waitFor, and started screens are read through
 * startedBy, which waits for an Intent to be recorded and then takes it. One test changes the
 * static Constants.DEFAULT_URL and restores it in a finally block, and another waits out a static
 * back-press flag, so that later tests are not affected.
 */
package com.evdatra.cassiopeia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evdatra.cassiopeia.AppTest;
import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.fragment.FragmentFactory;
import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.receiver.GetUIBroadcastReceiver;
import com.evdatra.cassiopeia.util.AppUtil;
import com.evdatra.cassiopeia.util.Constants;
import com.evdatra.cassiopeia.util.LoginCacheUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Launch, tabs, version check, unread badge, home tab, push. */
public class StartTest extends AppTest {

	/**
	 * The Robolectric application is used for preferences, system services and strings.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Waits until the activity has recorded a start and then takes that Intent, so each call sees
	 * the next start only once.
	 */
	private static Intent startedBy(android.app.Activity activity) {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Builds a new FirstFrameActivity through its full setup each time; several tests make more
	 * than one.
	 */
	private static FirstFrameActivity frame() {
		return Robolectric.setupActivity(FirstFrameActivity.class);
	}

	@Test
	public void firstLaunchShowsTheGuideOnceThenTheTabs() {
		// On a first launch no guide flag is stored yet, so the splash goes to the guide.
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		assertEquals(GuideActivity.class.getName(), startedBy(splash).getComponent().getClassName());

		GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		assertEquals(View.GONE, guide.findViewById(R.id.guide_btn).getVisibility());
		// The guide button shows only on the last page; the page before it must keep it hidden.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, guide.findViewById(R.id.guide_btn).getVisibility());
		guide.findViewById(R.id.guide_btn).performClick();
		assertEquals(FirstFrameActivity.class.getName(), startedBy(guide).getComponent().getClassName());

		// After the guide has been finished, a second launch skips it and goes straight to the
		// tabs.
		SplashActivity again = Robolectric.setupActivity(SplashActivity.class);
		assertEquals(FirstFrameActivity.class.getName(), startedBy(again).getComponent().getClassName());
	}

	@Test
	public void guideIsNeededForAnotherVersionOrAnUnsetFlag() {
		// The activity is only built, not set up, so isNeedGuide can be checked against each
		// stored setting without the splash starting any screen.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
		int version = AppUtil.getVersionCode(app);
		// The guide is skipped only when the stored version equals the current one and the flag is
		// true; an older version or a false flag both bring it back.
		SplashActivity.setGuideInfor(app, version, true);
		assertFalse(splash.isNeedGuide());
		SplashActivity.setGuideInfor(app, version - 1, true);
		assertTrue(splash.isNeedGuide());
		SplashActivity.setGuideInfor(app, version, false);
		assertTrue(splash.isNeedGuide());
	}

	@Test
	public void tabsShowTheirFragmentsAndCheckIdSelectsOne() {
		FirstFrameActivity frame = frame();
		RadioGroup tabs = (RadioGroup) frame.findViewById(R.id.rg_tab);
		// Tapping each of the five tab buttons must show the fragment class that FragmentFactory
		// gives for that same index.
		for (int i = 0; i < 5; i++) {
			tabs.getChildAt(i).performClick();
			waitFor(() -> true);
			Fragment shown = frame.getSupportFragmentManager().findFragmentById(R.id.content);
			assertEquals(FragmentFactory.getInstanceByIndex(i).getClass(), shown.getClass());
		}
		// A new Intent with a tab index, passed as a String, selects that tab's button.
		frame.onNewIntent(new Intent().putExtra(FirstFrameActivity.INTENT_RADIO_CHECK_ID, "2"));
		assertEquals(tabs.getChildAt(2).getId(), tabs.getCheckedRadioButtonId());
		// the activity tab gets its type argument
		tabs.getChildAt(0).performClick();
		frame.showActivity();
		waitFor(() -> true);
		// The fragment that showActivity puts in the content slot is given the argument type = 2.
		assertEquals(2, frame.getSupportFragmentManager().findFragmentById(R.id.content).getArguments().getInt("type"));

		// The first back press only warns. The warning (a static flag) expires after 2 s: let it,
		// or a later test's back press would exit.
		frame.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(frame.isFinishing());
		// Moving the main looper three seconds ahead goes past the 2-second expiry.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void versionCheckOffersTheNewerVersionAndDownloadsIt() {
		FirstFrameActivity frame = frame();
		// The offer is a DialogFragment with this tag; it appears only once the version answer has
		// arrived.
		waitFor(() -> frame.getSupportFragmentManager().findFragmentByTag("程序更新") != null);
		DialogFragment offer = (DialogFragment) frame.getSupportFragmentManager().findFragmentByTag("程序更新");
		android.app.AlertDialog dialog = (android.app.AlertDialog) offer.getDialog();
		// The test server offers version 1.1.0, which must be newer than the installed one for the
		// dialog to show.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1.0"));
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);

		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// Accepting queues exactly one DownloadManager request, and its link must point at the
		// configured server.
		assertEquals(1, shadowOf(dm).getRequestCount());
		String link = shadowOf(shadowOf(dm).getRequest(0)).getUri().toString();
		assertTrue(link, link.startsWith(Constants.DEFAULT_URL));
	}

	@Test
	public void badgeShowsTheUnreadCountOfTheUser() {
		// A visitor has no unread count, so the badge must not be visible.
		TextView visitorTips = (TextView) frame().findViewById(R.id.message_tips);
		waitFor(() -> visitorTips.getVisibility() != View.VISIBLE);

		registerAndLogin();
		// A new tab screen after login reads the user, who starts with two unread messages.
		TextView tips = (TextView) frame().findViewById(R.id.message_tips);
		waitFor(() -> tips.getVisibility() == View.VISIBLE);
		assertEquals("2", tips.getText().toString());
	}

	@Test
	public void homeTabShowsAdsAndTopsThatOpenTheirScreens() {
		FirstFrameActivity frame = frame();
		ViewGroup consults = (ViewGroup) frame.findViewById(R.id.consult_container);
		ViewGroup activities = (ViewGroup) frame.findViewById(R.id.activity_container);
		// The containers are filled only after both answers arrive, so the test waits for both
		// before tapping.
		waitFor(() -> consults.getChildCount() > 0 && activities.getChildCount() > 0);

		consults.getChildAt(0).performClick();
		Intent article = startedBy(frame);
		assertEquals(InformationDetailActivity.class.getName(), article.getComponent().getClassName());
		activities.getChildAt(0).performClick();
		assertEquals(ActivityDetailActivity.class.getName(), startedBy(frame).getComponent().getClassName());

		// The ad pager sits somewhere inside the container, so it is found by a recursive search.
		ViewPager ads = findPager(frame.findViewById(R.id.first_advertising_container));
		waitFor(() -> ads.getAdapter() != null && ads.getAdapter().getCount() > 0);
		ads.getChildAt(0).performClick();
		Intent ad = startedBy(frame);
		assertEquals(ShowAdvActivity.class.getName(), ad.getComponent().getClassName());
		assertNotNull(ad.getSerializableExtra(ShowAdvActivity.INTENT_PARAM_ADV));
		// Setting up the ad screen with that Intent checks that it can read the serialized ad it
		// was given.
		Robolectric.buildActivity(ShowAdvActivity.class, ad).setup();

		// the tab's view made again shows the tops again
		FragmentManager fm = frame.getSupportFragmentManager();
		Fragment home = fm.findFragmentById(R.id.content);
		// Detaching and attaching the home fragment destroys and rebuilds its view. The rebuilt
		// containers, looked up again, must hold as many children as before.
		fm.beginTransaction().detach(home).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(home).commit();
		fm.executePendingTransactions();
		assertEquals(consults.getChildCount(), ((ViewGroup) frame.findViewById(R.id.consult_container)).getChildCount());
		assertEquals(activities.getChildCount(), ((ViewGroup) frame.findViewById(R.id.activity_container)).getChildCount());
	}

	@Test
	public void homeShortcutsAskAVisitorToLogIn() {
		FirstFrameActivity frame = frame();
		// The gas station list opens for a visitor, while the e-card needs a login.
		frame.findViewById(R.id.gas_station_linearlayout).performClick();
		assertEquals(GasStationListActivity.class.getName(), startedBy(frame).getComponent().getClassName());
		frame.findViewById(R.id.e_card_linearlayout).performClick();
		assertEquals(LoginActivity.class.getName(), startedBy(frame).getComponent().getClassName());

		// The same screen, after login, now opens the car list, so the login is read at tap time
		// and not when the screen was made.
		registerAndLogin();
		frame.findViewById(R.id.e_card_linearlayout).performClick();
		assertEquals(CarListActivity.class.getName(), startedBy(frame).getComponent().getClassName());
		frame.findViewById(R.id.emergency_call_linearlayout).performClick();
		assertEquals(MyScoreCouponActivity.class.getName(), startedBy(frame).getComponent().getClassName());
	}

	@Test
	public void pushUploadsTheClientIdAndNotifiesAMessage() {
		MobileUser user = registerAndLogin();
		GetUIBroadcastReceiver receiver = new GetUIBroadcastReceiver();
		// Action 10002 carries the push client id; the receiver sends it to the server for the
		// logged-in user and also caches it.
		receiver.onReceive(app, new Intent().putExtra("action", 10002).putExtra("clientid", "cid-" + user.getId()));
		waitFor(() -> server.deviceTokenOwner("cid-" + user.getId()) != null);
		assertEquals(Integer.valueOf(user.getId()), server.deviceTokenOwner("cid-" + user.getId()));
		assertEquals("cid-" + user.getId(), LoginCacheUtil.getGetuiDevicetoken(app));

		// Action 10001 carries a JSON payload as bytes; its title becomes the ticker of
		// notification 0, and tapping that notification opens the message list.
		receiver.onReceive(app, new Intent().putExtra("action", 10001)
				.putExtra("payload", "{\"title\":\"加油满减\"}".getBytes()));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(nm).getNotification(0);
		assertEquals("加油满减", posted.tickerText.toString());
		Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(MessageListActivity.class.getName(), opens.getComponent().getClassName());

		// Any other action, here 0, posts no second notification.
		receiver.onReceive(app, new Intent().putExtra("action", 0));
		assertNull(shadowOf(nm).getNotification(1));
	}

	@Test
	public void cachedAnswersShowFirstAndErrorsToast() {
		// The first, online load fills the cache that the offline screen shows below.
		FirstFrameActivity online = frame();
		ViewGroup consults = (ViewGroup) online.findViewById(R.id.consult_container);
		waitFor(() -> consults.getChildCount() > 0);

		String url = Constants.DEFAULT_URL;
		try {
			// A server that is down: the cached tops still show, and the HttpError toast follows.
			Constants.DEFAULT_URL = "http://127.0.0.1:1/cassiopeia/";
			FirstFrameActivity offline = frame();
			ViewGroup cached = (ViewGroup) offline.findViewById(R.id.consult_container);
			waitFor(() -> cached.getChildCount() > 0);
			waitFor(() -> app.getString(R.string.http_error_hint).equals(ShadowToast.getTextOfLatestToast()));

			// A server that answers non-200: the HttpFail toast.
			Constants.DEFAULT_URL = url + "missing/";
			ShadowToast.reset();
			frame();
			waitFor(() -> app.getString(R.string.http_fail_hint).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Constants.DEFAULT_URL = url;
		}
	}

	/**
	 * Depth-first search: returns the view itself if it is a ViewPager, otherwise the first pager
	 * found among its children in order, or null if there is none.
	 */
	private static ViewPager findPager(View view) {
		if (view instanceof ViewPager)
			return (ViewPager) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ViewPager found = findPager(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
