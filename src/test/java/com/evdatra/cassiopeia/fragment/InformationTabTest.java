/*
 * Drives FirstFrameActivity's information tab under Robolectric, with answers from AppTest's
 * StubServer coming back through BaseTask's thread pool. Each test therefore opens the tab with
 * openTab and polls with waitFor before it checks the category lists, their paging, the detail
 * screen a tap opens and the weather block. Later category lists are read from the fragment's
 * private fields. serverState returns the lock StubServer answers under, so holding it keeps all
 * answers back.
 */
package com.evdatra.cassiopeia.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.evdatra.cassiopeia.AppTest;
import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.activity.FirstFrameActivity;
import com.evdatra.cassiopeia.activity.InformationDetailActivity;
import com.evdatra.cassiopeia.model.Consult;
import com.evdatra.cassiopeia.server.StubServer;
import com.evdatra.cassiopeia.task.BaseTask;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The information tab's categories, their paging, and the weather block. */
public class InformationTabTest extends AppTest {

	/**
	 * The tab loads its first two categories on start, so one wait covers both answers.
	 */
	@Test
	public void categoriesListArticlesAndATapOpensOne() {
		InformationFragment tab = openTab(Robolectric.buildActivity(FirstFrameActivity.class).setup().get());
		ListView news = page(tab, 0), oil = page(tab, 1);
		waitFor(() -> rows(news) == 15 && rows(oil) == 3);
		assertEquals("成品油价格迎来年内第三次下调", title(news, 0));
		assertEquals("92号与95号汽油怎么选", title(oil, 0));
		assertEquals("资讯", text(tab.getView(), R.id.title_textview));

		RadioGroup categories = (RadioGroup) tab.getView().findViewById(R.id.information_radiogroup);
		// Selecting the second category must move the pager to item 1; only after that is the
		// third list read.
		categories.getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) tab.getView().findViewById(R.id.information_list)).getCurrentItem());
		ListView road = page(tab, 2);
		assertEquals(3, rows(road));
		assertEquals("成雅高速部分路段施工", title(road, 0));
		shadowOf(oil).performItemClick(1);
		Intent detail = shadowOf(tab.getActivity()).getNextStartedActivity();
		assertEquals(InformationDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The expected id comes from the same position the tap used, so headers cannot skew it;
		// the extra is a String.
		assertEquals(String.valueOf(((Consult) oil.getItemAtPosition(1)).getId()), detail.getStringExtra("id"));
	}

	@Test
	public void loadMoreStopsAtTheEndAndAPullRefreshStartsOver() {
		InformationFragment tab = openTab(Robolectric.buildActivity(FirstFrameActivity.class).setup().get());
		ListView news = page(tab, 0);
		waitFor(() -> rows(news) == 15);
		View footer = footer(news);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());

		footer.performClick();
		waitFor(() -> rows(news) == 16);
		assertEquals("油价调整窗口提示", title(news, 14));
		// One more row and then hidden footer content mean the second page held the last article.
		assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());

		// A pull down reloads the first page, so the count returns to 15 and the footer shows
		// again.
		pullDown(news);
		waitFor(() -> rows(news) == 15);
		assertEquals("成品油价格迎来年内第三次下调", title(news, 0));
		assertEquals(View.VISIBLE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	/** The fourth category opens its articles; an empty category keeps its one no-data tip. */
	@Test
	public void laterCategoriesOpenTheirArticlesAndKeepTheirOwnTip() throws Exception {
		InformationFragment tab = openTab(Robolectric.buildActivity(FirstFrameActivity.class).setup().get());
		// These lists are read by field name because the pager may not hold them yet.
		ListView news = page(tab, 0), maintain = list(tab, "tab4ListView"), other = list(tab, "tab5ListView");
		// Two header views on the empty list mark its no-data tip as shown.
		waitFor(() -> rows(news) == 15 && rows(maintain) == 2 && other.getHeaderViewsCount() == 2);
		RadioGroup categories = (RadioGroup) tab.getView().findViewById(R.id.information_radiogroup);
		categories.getChildAt(3).performClick();
		shadowOf(maintain).performItemClick(1);
		Intent detail = shadowOf(tab.getActivity()).getNextStartedActivity();
		assertEquals(InformationDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("23", detail.getStringExtra("id"));

		// a pull down on the first category, then on the empty last one
		categories.getChildAt(0).performClick();
		// answered waits until each pull's request has run and its answer is shown, so the second
		// pull starts only after the first is done.
		answered(() -> pullDown(news));
		categories.getChildAt(4).performClick();
		answered(() -> pullDown(other));
		// Refreshing an empty category must not add a second tip.
		assertEquals(2, other.getHeaderViewsCount());
	}

	@Test
	public void weatherIsForTheLocationCachedAndATapRefreshesIt() throws Exception {
		locateAt(39.9042, 116.4074);
		FirstFrameActivity ff = Robolectric.buildActivity(FirstFrameActivity.class).setup().get();
		InformationFragment tab = openTab(ff);
		waitFor(() -> "北京".equals(text(tab.getView(), R.id.weather_addr)));
		assertEquals("14 ~ 2℃", text(tab.getView(), R.id.weather_msg));
		// LocalDate.toString gives yyyy-MM-dd, which is the form the tab must show for today.
		assertEquals(LocalDate.now().toString(), text(tab.getView(), R.id.date_textview));

		// the phone moves to Shanghai; a tap on the weather asks again for the new place
		locateAt(31.2304, 121.4737);
		tab.getView().findViewById(R.id.weather_show_addr).performClick();
		waitFor(() -> "上海".equals(text(tab.getView(), R.id.weather_addr)));

		// back in Beijing with the server busy, the tab shows the stored weather at once
		locateAt(39.9042, 116.4074);
		// StubServer cannot answer while this lock is held, so the weather seen here must come
		// from what the tab stored earlier.
		synchronized (serverState()) {
			RadioGroup tabs = (RadioGroup) ff.findViewById(R.id.rg_tab);
			tabs.getChildAt(0).performClick();
			InformationFragment again = openTab(ff);
			waitFor(() -> "北京".equals(text(again.getView(), R.id.weather_addr)));
			assertEquals("14 ~ 2℃", text(again.getView(), R.id.weather_msg));
		}
	}

	/** The server replacement's state: it answers under this lock, so while a test holds it, no answer comes. */
	private static Object serverState() throws ReflectiveOperationException {
		// A renamed field throws NoSuchFieldException here, before any lock is taken.
		Field backend = StubServer.class.getDeclaredField("backend");
		backend.setAccessible(true);
		return backend.get(server);
	}

	private static ListView list(InformationFragment tab, String name) throws ReflectiveOperationException {
		Field list = InformationFragment.class.getDeclaredField(name);
		list.setAccessible(true);
		return (ListView) list.get(tab);
	}

	/** Does what sends a request and waits until its answer is shown. */
	private static void answered(Runnable action) {
		// Taking the count first means the wait ends only after a task begun later has finished
		// and none is still running.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) BaseTask.getThreadPoolInstance();
		long done = pool.getCompletedTaskCount();
		action.run();
		waitFor(() -> pool.getCompletedTaskCount() > done && pool.getActiveCount() == 0);
		// This runs what the task posted to the main thread, so the answer is on screen when the
		// method returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static InformationFragment openTab(FirstFrameActivity ff) {
		// Idling lets the asynchronous fragment transaction commit before R.id.content is looked
		// up.
		RadioGroup tabs = (RadioGroup) ff.findViewById(R.id.rg_tab);
		tabs.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (InformationFragment) ff.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/** The category lists in the pager, in the order they were put in (the first two at start). */
	private static ListView page(InformationFragment tab, int child) {
		return (ListView) ((ViewPager) tab.getView().findViewById(R.id.information_list)).getChildAt(child);
	}

	private static String title(ListView list, int row) {
		// getItemAtPosition counts headers; with two headers, row 0 reads position 2.
		return ((Consult) list.getItemAtPosition(row + list.getHeaderViewsCount())).getTitle();
	}
}
