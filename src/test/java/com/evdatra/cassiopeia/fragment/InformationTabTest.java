package com.evdatra.cassiopeia.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evdatra.cassiopeia.AppTest;
import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.activity.FirstFrameActivity;
import com.evdatra.cassiopeia.activity.InformationDetailActivity;
import com.evdatra.cassiopeia.model.Consult;
import com.evdatra.cassiopeia.util.BaiduLocationUtil;

import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URI;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** G1: the information tab's categories, their paging, and the weather block. */
public class InformationTabTest extends AppTest {

	@Test
	public void categoriesListArticlesAndATapOpensOne() {
		InformationFragment tab = openTab(Robolectric.buildActivity(FirstFrameActivity.class).setup().get());
		ListView news = page(tab, 0), oil = page(tab, 1);
		waitFor(() -> rows(news) == 15 && rows(oil) == 3);
		assertEquals("成品油价格迎来年内第三次下调", title(news, 0));
		assertEquals("92号与95号汽油怎么选", title(oil, 0));
		assertEquals("资讯", text(tab, R.id.title_textview));

		RadioGroup categories = (RadioGroup) tab.getView().findViewById(R.id.information_radiogroup);
		categories.check(categories.getChildAt(1).getId());
		assertEquals(1, ((ViewPager) tab.getView().findViewById(R.id.information_list)).getCurrentItem());
		ListView road = page(tab, 2);
		assertEquals(3, rows(road));
		assertEquals("成雅高速部分路段施工", title(road, 0));
		shadowOf(oil).performItemClick(1);
		Intent detail = shadowOf(tab.getActivity()).getNextStartedActivity();
		assertEquals(InformationDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(String.valueOf(((Consult) oil.getItemAtPosition(1)).getId()), detail.getStringExtra("id"));
	}

	@Test
	public void loadMoreStopsAtTheEndAndAPullRefreshStartsOver() {
		InformationFragment tab = openTab(Robolectric.buildActivity(FirstFrameActivity.class).setup().get());
		ListView news = page(tab, 0);
		waitFor(() -> rows(news) == 15);
		View footer = news.getAdapter().getView(news.getAdapter().getCount() - 1, null, news);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());

		footer.performClick();
		waitFor(() -> rows(news) == 16);
		assertEquals("油价调整窗口提示", title(news, 14));
		assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());

		pullDown(news);
		waitFor(() -> rows(news) == 15);
		assertEquals("成品油价格迎来年内第三次下调", title(news, 0));
		assertEquals(View.VISIBLE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	@Test
	public void weatherIsForTheLocationCachedAndATapRefreshesIt() throws Exception {
		// BaiduLocationUtil is kept across tests with an earlier app: a new one hears this app's fixes
		Field single = BaiduLocationUtil.class.getDeclaredField("instance");
		single.setAccessible(true);
		single.set(null, null);
		locate(39.9042, 116.4074);
		FirstFrameActivity ff = Robolectric.buildActivity(FirstFrameActivity.class).setup().get();
		InformationFragment tab = openTab(ff);
		waitFor(() -> "北京".equals(text(tab, R.id.weather_addr)));
		assertEquals("14 ~ 2℃", text(tab, R.id.weather_msg));
		assertEquals(LocalDate.now().toString(), text(tab, R.id.date_textview));

		// the phone moves to Shanghai; a tap on the weather asks again for the new place
		locate(31.2304, 121.4737);
		BaiduLocationUtil.getInstance(ff).mLocationClient.requestLocation();
		shadowOf(Looper.getMainLooper()).idle();
		tab.getView().findViewById(R.id.weather_show_addr).performClick();
		waitFor(() -> "上海".equals(text(tab, R.id.weather_addr)));

		// back in Beijing with the server slow to answer, the tab shows the stored weather at once
		locate(39.9042, 116.4074);
		try (Socket stall = stallServer()) {
			RadioGroup tabs = (RadioGroup) ff.findViewById(R.id.rg_tab);
			tabs.check(tabs.getChildAt(0).getId());
			InformationFragment again = openTab(ff);
			waitFor(() -> "北京".equals(text(again, R.id.weather_addr)));
			assertEquals("14 ~ 2℃", text(again, R.id.weather_msg));
		}
	}

	/**
	 * Keeps the server replacement's one request thread (its HttpServer has no executor) reading a
	 * request that never ends, until the socket is closed: the app's requests wait meanwhile.
	 */
	private static Socket stallServer() throws Exception {
		URI url = URI.create(System.getProperty("cassiopeia.url"));
		Socket stall = new Socket(url.getHost(), url.getPort());
		stall.getOutputStream().write("GET /stall HTTP/1.1\r\n".getBytes("US-ASCII"));
		stall.getOutputStream().flush();
		Thread.sleep(300);
		return stall;
	}

	private static InformationFragment openTab(FirstFrameActivity ff) {
		RadioGroup tabs = (RadioGroup) ff.findViewById(R.id.rg_tab);
		tabs.check(tabs.getChildAt(1).getId());
		shadowOf(Looper.getMainLooper()).idle();
		return (InformationFragment) ff.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/** The category lists in the pager, in the order they were put in (the first two at start). */
	private static ListView page(InformationFragment tab, int child) {
		return (ListView) ((ViewPager) tab.getView().findViewById(R.id.information_list)).getChildAt(child);
	}

	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String title(ListView list, int row) {
		return ((Consult) list.getItemAtPosition(row + list.getHeaderViewsCount())).getTitle();
	}

	private static String text(InformationFragment tab, int id) {
		return ((TextView) tab.getView().findViewById(id)).getText().toString();
	}

	private static void locate(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** A finger drags the list down from its top and lets go. */
	private static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 410; y += 50)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 410, 0));
	}
}
