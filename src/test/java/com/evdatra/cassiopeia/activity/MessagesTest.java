/*
 * Checks the unread-message flow for a logged-in user: the tab screen's badge starts at 2, the
 * message list shows both messages, and tapping the second opens its details. Coming back to the
 * tabs then drops the badge to 1. The badge is read by polling with waitFor, because the count
 * arrives after the screen is set up.
 */
package com.evdatra.cassiopeia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.evdatra.cassiopeia.AppTest;
import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The messages and a message's details, which mark it read. */
public class MessagesTest extends AppTest {

	@Test
	public void readingAMessageLowersTheUnreadCount() {
		registerAndLogin();
		ActivityController<FirstFrameActivity> tabs = Robolectric.buildActivity(FirstFrameActivity.class).setup();
		View tips = tabs.get().findViewById(R.id.message_tips);
		waitFor(() -> tips.getVisibility() == View.VISIBLE);
		assertEquals("2", text(tabs.get(), R.id.message_tips));

		MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		XListView list = (XListView) activity.findViewById(R.id.my_message_list);
		waitFor(() -> rows(list) > 0);
		assertEquals(2, rows(list));
		assertEquals("积分兑换说明", text(row(list, 0), R.id.msg_title));
		assertEquals("欢迎加入会员", text(row(list, 1), R.id.msg_title));
		// The position is the row index plus one because the XListView's own header takes position
		// 0, so row 1 is at position 2.
		list.performItemClick(row(list, 1), 2, 0);
		// The tap does not open the details itself; it only records an Intent, which is then used
		// to build MessageDetailsActivity by hand.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MessageDetailsActivity.class.getName(), next.getComponent().getClassName());

		MessageDetailsActivity details = Robolectric.buildActivity(MessageDetailsActivity.class, next).setup().get();
		waitFor(() -> !text(details, R.id.msg_title).isEmpty());
		assertEquals("欢迎加入会员", text(details, R.id.msg_title));
		assertEquals("\t\t感谢您注册成为会员，加油即可累积积分，积分可兑换加油券和洗车券。", text(details, R.id.msg_content));

		// back on the tabs, one message is left unread
		tabs.pause().resume();
		waitFor(() -> "1".equals(text(tabs.get(), R.id.message_tips)));
	}
}
