/*
 * Drives the article detail screen under Robolectric, both as a logged-in user and as a visitor.
 * article opens the screen by id and waits for its title. menu taps the title bar's share button
 * and picks a popup item: 0 earns points once confirmed, 1 and 2 go to the WeChat timeline and
 * chat, and 3 opens the comments. confirm then answers the dialog a share raises. Results are read
 * from toasts, started intents, the WeChat SDK's last request and the server through call, so each
 * test checks both what the screen shows and what was stored.
 */
package com.evdatra.cassiopeia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdatra.cassiopeia.AppTest;
import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.model.Consult;
import com.evdatra.cassiopeia.model.MobileUser;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXApiImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** An article, its share menu and the points a share earns, its comments. */
public class ArticleTest extends AppTest {

	@Test
	public void articleSharedOnWeiboEarnsPoints() {
		// Sharing earns points only for a logged-in user, so the test registers first; the title
		// and time fields confirm that article "1" loaded before the menu is used.
		registerAndLogin();
		InformationDetailActivity article = article("1");
		assertEquals("成品油价格迎来年内第三次下调", text(article, R.id.textView1));
		assertEquals("2025-03-28 09:00:00", text(article, R.id.textView2));
		menu(article, 0);
		confirm(true);
		// The award toast follows a server round trip, so it is waited for rather than asserted at
		// once.
		waitFor(() -> "分享成功，获得5积分".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void commentsAreListedAndAdded() {
		// The user is kept so the name shown on the comment row can be checked later.
		MobileUser user = registerAndLogin();
		InformationDetailActivity article = article("2");
		menu(article, 3);
		Intent open = shadowOf(article).getNextStartedActivity();
		assertEquals(InfomationCommentListActivity.class.getName(), open.getComponent().getClassName());
		InfomationCommentListActivity comments = Robolectric.buildActivity(InfomationCommentListActivity.class, open).setup().get();
		// The server count is taken before sending, so the later check proves exactly one comment
		// was added, whatever the article already had.
		int before = serverComments("api_consult_detail", "consultId", 2);
		send(comments, "充电站多了，出行方便");
		// The sent comment is read from row 0, so the list shows it first.
		assertEquals("充电站多了，出行方便", rowText(comments, 0, R.id.comment_textview));
		waitFor(() -> serverComments("api_consult_detail", "consultId", 2) == before + 1);

		// the article opened again lists the comment from the server
		InformationDetailActivity again = article("2");
		// Each try taps the comments item again, which consumes the started intent, and reads the
		// Consult it carries; it repeats until the reopened article's own copy lists the extra
		// comment.
		waitFor(() -> {
			menu(again, 3);
			Consult c = (Consult) shadowOf(again).getNextStartedActivity().getSerializableExtra("activity");
			return c.getCommentList().size() == before + 1;
		});
		// One more tap is needed because the loop consumed every intent it produced.
		menu(again, 3);
		InfomationCommentListActivity listed = Robolectric.buildActivity(InfomationCommentListActivity.class,
				shadowOf(again).getNextStartedActivity()).setup().get();
		assertEquals("充电站多了，出行方便", rowText(listed, 0, R.id.comment_textview));
		assertEquals(user.getUserName(), rowText(listed, 0, R.id.name_textview));
	}

	@Test
	public void commentsAskForALogin() {
		// a visitor's article menu refuses the comments
		InformationDetailActivity article = article("3");
		menu(article, 3);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// Null here means the refused tap started nothing, not even a login screen.
		assertNull(shadowOf(article).getNextStartedActivity());

		// a visitor's join and comment on an activity go to the login first
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailActivity.class).putExtra("id", 4);
		ActivityDetailActivity detail = Robolectric.buildActivity(ActivityDetailActivity.class, intent).setup().get();
		// textView2 filling in marks the activity's details as loaded, so the clicks below act on
		// a complete screen.
		waitFor(() -> text(detail, R.id.textView2).length() > 0);
		detail.findViewById(R.id.button1).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		detail.findViewById(R.id.comment_num).performClick();
		ActivityCommentListActivity comments = Robolectric.buildActivity(ActivityCommentListActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		// Counted before sending, so an unchanged count afterwards proves the visitor's comment
		// was not added locally.
		int before = ((ListView) comments.findViewById(R.id.comments_listview)).getCount();
		send(comments, "我也想参加");
		assertEquals(LoginActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());
		assertEquals(before, ((ListView) comments.findViewById(R.id.comments_listview)).getCount());
	}

	@Test
	public void weChatAbsentWarnsAndPresentGetsTheArticle() {
		registerAndLogin();
		InformationDetailActivity article = article("5");
		// Keeping the last request lets assertSame show that nothing new was sent while WeChat was
		// absent.
		SendMessageToWX.Req last = WXApiImpl.lastReq();
		menu(article, 1);
		confirm(true);
		assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
		assertSame(last, WXApiImpl.lastReq());

		// Installing a package under this name into the shadow package manager is what makes the
		// app treat WeChat as present.
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
		menu(article, 1);
		confirm(true);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXApiImpl.lastReq().scene);
		assertTrue(WXApiImpl.lastReq().message.title.contains("移动支付加油更便捷"));
		menu(article, 2);
		confirm(true);
		assertEquals(SendMessageToWX.Req.WXSceneSession, WXApiImpl.lastReq().scene);
		assertTrue(WXApiImpl.lastReq().message.thumbData.length > 0);
	}

	@Test
	public void onlyACompletedShareEarnsPoints() {
		registerAndLogin();
		InformationDetailActivity article = article("6");
		// WeChat takes the message but reports no completed share back, and a declined share is none:
		// of three, only the completed Weibo share counts
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
		// The order matters: a WeChat share that is accepted but never reported complete, then a
		// declined share, then the one completed share.
		menu(article, 2);
		confirm(true);
		menu(article, 0);
		confirm(false);
		menu(article, 0);
		confirm(true);
		waitFor(() -> "分享成功，获得5积分".equals(ShadowToast.getTextOfLatestToast()));
		// "55" holds only if a single 5-point award was made; either of the first two shares
		// counting would raise it further.
		assertEquals("55", score());
	}

	static InformationDetailActivity article(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationDetailActivity.class).putExtra("id", id);
		InformationDetailActivity a = Robolectric.buildActivity(InformationDetailActivity.class, intent).setup().get();
		// The title being non-empty shows the detail answer arrived, so callers can use the menu
		// at once.
		waitFor(() -> text(a, R.id.textView1).length() > 0);
		return a;
	}

	/** Taps the title bar's share button and the menu's item. */
	static void menu(Activity a, int item) {
		a.findViewById(R.id.right_button).performClick();
		// The menu is found as the application's latest popup window, not through findViewById on
		// the activity.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		shadowOf((ListView) popup.getContentView().findViewById(R.id.listView)).performItemClick(item);
		// Idling runs the click's posted work, such as a dialog or a started activity, before the
		// caller looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the "share for points" question. */
	static void confirm(boolean go) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// go true presses the positive button, false the negative one.
		dialog.getButton(go ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user's points as the score record screen shows them. */
	static String score() {
		AllScoreActivity s = Robolectric.buildActivity(AllScoreActivity.class).setup().get();
		waitFor(() -> text(s, R.id.all_score).length() > 0);
		return text(s, R.id.all_score);
	}

	static void send(Activity comments, String text) {
		((EditText) comments.findViewById(R.id.edittext)).setText(text);
		comments.findViewById(R.id.button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String rowText(Activity comments, int row, int id) {
		ListView list = (ListView) comments.findViewById(R.id.comments_listview);
		// Building the row from the adapter with a null convertView reads any row's data, even one
		// the list has not laid out.
		View v = list.getAdapter().getView(row, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** How many comments the server keeps for an article or an activity. */
	static int serverComments(String api, String key, int id) {
		try {
			JSONObject answer = call(api, new JSONObject().put(key, id));
			// Some answers wrap the payload in "obj" and some do not; both shapes are read for
			// their commentList.
			return (answer.has("obj") ? answer.getJSONObject("obj") : answer).getJSONArray("commentList").length();
		} catch (Exception e) {
			// Checked exceptions are rethrown unchecked so this method can be called inside
			// waitFor lambdas.
			throw new IllegalStateException(e);
		}
	}
}
