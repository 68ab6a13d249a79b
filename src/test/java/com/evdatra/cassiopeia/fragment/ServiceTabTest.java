/*
 * Opens FirstFrameActivity's third bottom tab and checks the service screen. It covers the first
 * page of activities, the screens its service kinds start and their serviceType, the id an
 * activity tap passes, and that loading more stops after the last activity. The counts, titles and
 * ids come from the test server's data.
 */
package com.evdatra.cassiopeia.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.evdatra.cassiopeia.AppTest;
import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.activity.ActivityDetailActivity;
import com.evdatra.cassiopeia.activity.EmergencyCallListActivity;
import com.evdatra.cassiopeia.activity.FirstFrameActivity;
import com.evdatra.cassiopeia.activity.GasStationListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The service tab, its service kinds and its pages of activities. */
public class ServiceTabTest extends AppTest {

	@Test
	public void serviceKindsOpenTheirScreensAndActivitiesPageAndOpen() {
		FirstFrameActivity ff = Robolectric.buildActivity(FirstFrameActivity.class).setup().get();
		RadioGroup tabs = (RadioGroup) ff.findViewById(R.id.rg_tab);
		tabs.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ServiceFragment tab = (ServiceFragment) ff.getSupportFragmentManager().findFragmentById(R.id.content);
		assertEquals("服务", text(tab.getView(), R.id.title_textview));
		ListView list = (ListView) tab.getView().findViewById(R.id.activity_listview);
		waitFor(() -> rows(list) == 15);
		// ListView.getAdapter wraps the headers once there are any, so position 2 here is the same
		// row performItemClick(2) taps below: the first activity, after two headers.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("周末加油满200减10", text(row, R.id.title_textview));
		assertEquals("优惠", text(row, R.id.type_textview));

		// Each click's intent is taken in turn by getNextStartedActivity.
		View kinds = shadowOf(list).getHeaderViews().get(1);
		kinds.findViewById(R.id.gas_station_linearlayout).performClick();
		Intent next = shadowOf(ff).getNextStartedActivity();
		assertEquals(GasStationListActivity.class.getName(), next.getComponent().getClassName());
		// The -1 default makes a missing extra fail the check rather than read as 0.
		assertEquals(4, next.getIntExtra("serviceType", -1));
		kinds.findViewById(R.id.drugstore_linearlayout).performClick();
		assertEquals(3, shadowOf(ff).getNextStartedActivity().getIntExtra("serviceType", -1));
		kinds.findViewById(R.id.emergency_service_linearlayout).performClick();
		assertEquals(EmergencyCallListActivity.class.getName(), shadowOf(ff).getNextStartedActivity().getComponent().getClassName());

		shadowOf(list).performItemClick(2);
		next = shadowOf(ff).getNextStartedActivity();
		assertEquals(ActivityDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("id", -1));

		// the second page holds the last activity; then there is no more to load
		View footer = footer(list);
		// 16 rows after one click mean the second page held one activity, so the footer hides.
		footer.performClick();
		waitFor(() -> rows(list) == 16);
		assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
		// Position 17 is two headers plus 15 rows, which is the 16th and last activity.
		shadowOf(list).performItemClick(17);
		assertEquals(16, shadowOf(ff).getNextStartedActivity().getIntExtra("id", -1));
	}
}
