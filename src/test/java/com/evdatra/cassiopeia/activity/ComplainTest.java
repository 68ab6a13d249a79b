/*
 * Drives the complaint screen as a logged-in user. Each test first waits for the call button to
 * become enabled, which marks the screen as ready. It then works the type picker, the text field
 * with its 200-character limit and remaining-count label, and the call button's confirmation
 * dialog. A sent complaint shows as the screen finishing with a thanks toast; a refusal shows as a
 * toast with the screen left open.
 */
package com.evdatra.cassiopeia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdatra.cassiopeia.AppTest;
import com.evdatra.cassiopeia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The complaint with its type and customer pickers. */
public class ComplainTest extends AppTest {

	@Test
	public void aComplaintIsSent() {
		registerAndLogin();
		ComplainActivity activity = Robolectric.buildActivity(ComplainActivity.class).setup().get();
		waitFor(() -> activity.findViewById(R.id.call_btn).isEnabled());

		activity.findViewById(R.id.select_type).performClick();
		LinearLayout items = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.alert_item_parent);
		assertEquals(4, items.getChildCount());
		assertEquals("油品质量", text(items.getChildAt(1), R.id.item_btn));
		// Index 1 of the four picker items is chosen, and its label lands in show_type.
		items.getChildAt(1).performClick();
		assertEquals("油品质量", text(activity, R.id.show_type));

		((EditText) activity.findViewById(R.id.complain_text)).setText("加油机计数偏快");
		// The text has 7 characters, so 200 − 7 = 193 remain.
		assertEquals("还可以输入193字", text(activity, R.id.text_msg));
		activity.findViewById(R.id.complain_btn).performClick();
		waitFor(activity::isFinishing);
		assertEquals("投诉已提交，感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}

	/** An empty text or no type is refused before anything is sent; the text is cut at 200. */
	@Test
	public void anIncompleteComplaintIsRefused() {
		registerAndLogin();
		ComplainActivity activity = Robolectric.buildActivity(ComplainActivity.class).setup().get();
		waitFor(() -> activity.findViewById(R.id.call_btn).isEnabled());
		// The empty text is checked before the type, so its toast comes first.
		activity.findViewById(R.id.complain_btn).performClick();
		assertEquals("请输入投诉内容", ShadowToast.getTextOfLatestToast());

		EditText text = (EditText) activity.findViewById(R.id.complain_text);
		// 101 repetitions of a two-character word make 202 characters, which the field cuts to
		// 200.
		text.setText("油价".repeat(101));
		assertEquals(200, text.getText().length());
		activity.findViewById(R.id.complain_btn).performClick();
		assertEquals("请选择投诉类型", ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());
	}

	/** The call button asks first, then dials the user's customer service. */
	@Test
	public void theCallButtonDialsCustomerService() {
		registerAndLogin();
		ComplainActivity activity = Robolectric.buildActivity(ComplainActivity.class).setup().get();
		waitFor(() -> activity.findViewById(R.id.call_btn).isEnabled());
		activity.findViewById(R.id.call_btn).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The dialog belongs to a DialogFragment tagged "拨号提示", so it is reached through the
		// fragment manager rather than through ShadowDialog.
		AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("拨号提示")).getDialog();
		assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("拨打客服电话:400-800-100"));
		// Only the positive button dials; the call goes to the same number the message shows.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertTrue(call.getData().toString().startsWith("tel:400-800-100"));
	}
}
