/*
 * Drives the score screens against the test server, with shares used to add points: the score
 * record, the score coupon list and details, the consumption record, my score coupons and my
 * coupons. Each test logs in, adds points or coupons through call(), then builds an activity and
 * polls its XListView with waitFor until rows arrive. Taps only record Intents, which are read
 * from the shadow and used to build the next screen. A last test steps through four paged lists
 * and checks that each goes back to its first page of 15 on return.
 */
package com.evdatra.cassiopeia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.evdatra.cassiopeia.AppTest;
import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.util.ImageLoaderUtil;
import com.evdatra.cassiopeia.util.LoginCacheUtil;
import com.evdatra.cassiopeia.view.XListView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Score record, consumption record, score coupons and converting, my score coupons, my coupons. */
public class ScoresTest extends AppTest {

	/** The score record and its paging: 17 records come as a page of 15, a tap on the footer adds the other 2. */
	@Test
	public void scoreRecordShowsTotalAndPages() {
		// Registration alone gives 50 points, and each share below adds 5, so 16 shares bring the
		// total to 50 + 16 × 5 = 130 over 17 records.
		registerAndLogin();
		// points earned by sharing
		for (int i = 0; i < 16; i++)
			call(ConnectionUtil.API_SHARE_SCORE, new JSONObject());
		AllScoreActivity activity = Robolectric.buildActivity(AllScoreActivity.class).setup().get();
		XListView list = (XListView) activity.findViewById(R.id.all_score_list);
		waitFor(() -> rows(list) > 0);
		assertEquals("130", text(activity, R.id.all_score));
		assertEquals(15, rows(list));
		// Rows are newest first, so row 0 is a share (+5) and row 16, the last, is the
		// registration bonus.
		assertEquals("+5", text(row(list, 0), R.id.sc_score));
		assertEquals(View.VISIBLE, footer(list).findViewById(R.id.xlistview_footer_content).getVisibility());
		footer(list).performClick();
		waitFor(() -> rows(list) == 17);
		assertEquals("新会员注册赠送", text(row(list, 16), R.id.sc_remark));
		assertEquals("+50", text(row(list, 16), R.id.sc_score));
		// the last page: no more to load
		assertEquals(View.GONE, footer(list).findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	/**
	 * Score coupons converted from the list: too few points are refused; with enough, the points go
	 * and the coupon comes.
	 */
	@Test
	public void convertFromTheListSpendsPoints() throws Exception {
		registerAndLogin();
		ScoreCouponActivity activity = Robolectric.buildActivity(ScoreCouponActivity.class).setup().get();
		XListView list = (XListView) activity.findViewById(R.id.scorecoupon_list);
		waitFor(() -> rows(list) > 0);
		// Only the registration's 50 points so far; coupon 0 costs 100, so the refusal says 50
		// more are needed.
		assertEquals("当前积分：50", text(activity, R.id.total_score));
		assertEquals("10元加油券", text(row(list, 0), R.id.couponName));

		row(list, 0).findViewById(R.id.convert).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("积分不足，还差50积分", ShadowToast.getTextOfLatestToast());
		assertEquals(0, myCoupons().getJSONArray("list").length());

		// Ten shares add 50 points, making exactly 100, enough for one conversion that brings the
		// balance back to 0.
		for (int i = 0; i < 10; i++)
			call(ConnectionUtil.API_SHARE_SCORE, new JSONObject());
		// The toast is reset so that the next waitFor sees the new toast and not the earlier
		// refusal.
		ShadowToast.reset();
		row(list, 0).findViewById(R.id.convert).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("兑换成功，消耗100积分", ShadowToast.getTextOfLatestToast());

		// the score record shows the spent points, my score coupons the coupon
		AllScoreActivity scores = Robolectric.buildActivity(AllScoreActivity.class).setup().get();
		XListView scoreList = (XListView) scores.findViewById(R.id.all_score_list);
		waitFor(() -> rows(scoreList) > 0);
		assertEquals("0", text(scores, R.id.all_score));
		assertEquals("-100", text(row(scoreList, 0), R.id.sc_score));
		MyScoreCouponActivity mine = Robolectric.buildActivity(MyScoreCouponActivity.class).setup().get();
		XListView mineList = (XListView) mine.findViewById(R.id.myscorecoupon_list);
		waitFor(() -> rows(mineList) > 0);
		assertEquals(1, rows(mineList));
		assertEquals("10元加油券", text(row(mineList, 0), R.id.couponName));
		assertEquals("未使用", text(row(mineList, 0), R.id.state));
	}

	/** Score coupons converted from the details: a tap on a row opens them, convert spends the points. */
	@Test
	public void convertFromTheDetails() throws Exception {
		registerAndLogin();
		// Twenty shares give 50 + 100 = 150 points, exactly the cost of the coupon in row 1, so
		// the balance ends at 0.
		for (int i = 0; i < 20; i++)
			call(ConnectionUtil.API_SHARE_SCORE, new JSONObject());
		ScoreCouponActivity activity = Robolectric.buildActivity(ScoreCouponActivity.class).setup().get();
		XListView list = (XListView) activity.findViewById(R.id.scorecoupon_list);
		waitFor(() -> rows(list) > 0);
		assertEquals("当前积分：150", text(activity, R.id.total_score));
		// Position 2 is row 1, one past the list's header view.
		list.performItemClick(row(list, 1), 2, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ScoreCouponDetailsActivity.class.getName(), next.getComponent().getClassName());

		ScoreCouponDetailsActivity details = Robolectric.buildActivity(ScoreCouponDetailsActivity.class, next).setup().get();
		assertEquals("精致洗车券", text(details, R.id.couponName));
		assertEquals("所需金额(25.0元)", text(details, R.id.price));
		details.findViewById(R.id.convert).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("兑换成功，消耗150积分", ShadowToast.getTextOfLatestToast());
		assertEquals(0, call(ConnectionUtil.API_SCORECOUPON_LIST, new JSONObject()).getInt("totalScore"));
		assertEquals("精致洗车券", myCoupons().getJSONArray("list").getJSONObject(0).getString("couponName"));
	}

	/** The consumption record: the spending only; an empty record shows the no-data tip until a pull down brings rows. */
	@Test
	public void consumptionRecordListsSpending() throws Exception {
		registerAndLogin();
		ConsumeScoreActivity activity = Robolectric.buildActivity(ConsumeScoreActivity.class).setup().get();
		XListView list = (XListView) activity.findViewById(R.id.consume_score_list);
		// A second header view is how the empty record shows its no-data tip; waiting for it means
		// the first, empty load is done.
		waitFor(() -> list.getHeaderViewsCount() == 2);
		assertEquals(0, rows(list));

		for (int i = 0; i < 10; i++)
			call(ConnectionUtil.API_SHARE_SCORE, new JSONObject());
		// Ten shares bring the points to 100, enough to convert coupon 1 once; that conversion is
		// the only spending, so the record gets exactly one row.
		call(ConnectionUtil.API_SCORECOUPON_CONVERT, new JSONObject().put("scorecouponId", 1).put("num", 1));
		pullDown(list);
		waitFor(() -> rows(list) > 0);
		// After the pull down finds rows, the no-data header is removed and only the list's own
		// header stays.
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals(1, rows(list));
		assertEquals("兑换10元加油券", text(row(list, 0), R.id.consume_remark));
		assertFalse(text(row(list, 0), R.id.consume_time).isEmpty());
	}

	/** My score coupons: a tap opens the coupon with its code as a QR image. */
	@Test
	public void myScoreCouponShowsItsCode() throws Exception {
		registerAndLogin();
		// The points (100) are enough to convert coupon 1 once, which gives this user one score
		// coupon to open.
		for (int i = 0; i < 10; i++)
			call(ConnectionUtil.API_SHARE_SCORE, new JSONObject());
		call(ConnectionUtil.API_SCORECOUPON_CONVERT, new JSONObject().put("scorecouponId", 1).put("num", 1));
		MyScoreCouponActivity activity = Robolectric.buildActivity(MyScoreCouponActivity.class).setup().get();
		XListView list = (XListView) activity.findViewById(R.id.myscorecoupon_list);
		waitFor(() -> rows(list) > 0);
		assertEquals("2025-01-01到2030-12-31", text(row(list, 0), R.id.showcreateTime));
		// Row 0 is at position 1, behind the header view.
		list.performItemClick(row(list, 0), 1, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyScoreCouponDetailsActivity.class.getName(), next.getComponent().getClassName());

		MyScoreCouponDetailsActivity details = Robolectric.buildActivity(MyScoreCouponDetailsActivity.class, next).setup().get();
		ImageView qr = (ImageView) details.findViewById(R.id.qr_code);
		waitFor(() -> qr.getDrawable() != null);
		assertEquals("10元加油券", text(details, R.id.couponName));
		// The coupon code is fetched through the API with the id the list put in the Intent, then
		// compared with the text read back from the shown QR bitmap.
		String code = call(ConnectionUtil.API_MYSCORECOUPON_DETAIL, new JSONObject().put("myScoreCouponId", next.getIntExtra("id", 0)))
				.getJSONObject("obj").getString("code");
		assertEquals(code, decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));

		// the other button opens the score coupons
		activity.findViewById(R.id.convert_score).performClick();
		assertEquals(ScoreCouponActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** My coupons are the joined activities; a tap opens one; a visitor is sent to log in. */
	@Test
	public void myCouponsOpenTheActivity() throws Exception {
		// the launch sets up the image loader
		ImageLoaderUtil.initImageLoader(RuntimeEnvironment.getApplication());
		registerAndLogin();
		// The two activities joined are 3 and 16; the list shows 16 first (expired) and then 3
		// (ongoing), so tapping row 1 must carry id 3.
		call(ConnectionUtil.API_JOIN_ACTIVITY, new JSONObject().put("activityId", 3));
		call(ConnectionUtil.API_JOIN_ACTIVITY, new JSONObject().put("activityId", 16));
		MyCouponActivity activity = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
		XListView list = (XListView) activity.findViewById(R.id.my_message_list);
		waitFor(() -> rows(list) > 0);
		assertEquals(2, rows(list));
		assertEquals("元旦迎新加油节", text(row(list, 0), R.id.act_title));
		assertEquals("已过期", text(row(list, 0), R.id.act_istimeout));
		assertEquals("便利店饮料第二件半价", text(row(list, 1), R.id.act_title));
		assertEquals("进行中", text(row(list, 1), R.id.act_istimeout));
		list.performItemClick(row(list, 1), 2, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityDetailActivity.class.getName(), next.getComponent().getClassName());
		// The id travels as a String extra, not an int.
		assertEquals("3", next.getStringExtra("id"));

		// With the login cleared, the same screen has no user, and setting it up starts
		// LoginActivity at once.
		LoginCacheUtil.clearLoginInfo(RuntimeEnvironment.getApplication());
		MyCouponActivity visitor = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(visitor).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Score record, consumption record, my score coupons, my coupons: back on a list after loading its
	 * second page, it starts again from the first.
	 */
	@Test
	public void pagedListsStartAgainFromTheFirstPageOnReturn() throws Exception {
		registerAndLogin();
		// 310 shares give 50 + 310 × 5 = 1600 points, exactly enough for 16 conversions of coupon
		// 1 at 100 each. That gives more than 15 rows on each of the four lists: 327 score
		// records, 16 spendings, 16 score coupons and 16 joined activities.
		for (int i = 0; i < 310; i++)
			call(ConnectionUtil.API_SHARE_SCORE, new JSONObject());
		for (int i = 0; i < 16; i++) {
			call(ConnectionUtil.API_SCORECOUPON_CONVERT, new JSONObject().put("scorecouponId", 1).put("num", 1));
			call(ConnectionUtil.API_JOIN_ACTIVITY, new JSONObject().put("activityId", i + 1));
		}
		// MyCouponActivity needs the image loader set up, as in the test above.
		ImageLoaderUtil.initImageLoader(RuntimeEnvironment.getApplication());
		firstPageAgainOnReturn(AllScoreActivity.class, R.id.all_score_list);
		firstPageAgainOnReturn(ConsumeScoreActivity.class, R.id.consume_score_list);
		firstPageAgainOnReturn(MyScoreCouponActivity.class, R.id.myscorecoupon_list);
		firstPageAgainOnReturn(MyCouponActivity.class, R.id.my_message_list);
	}

	// ---- helpers

	/** Loads the list's second page, leaves the screen and comes back: the first page of 15 shows. */
	private static void firstPageAgainOnReturn(Class<? extends Activity> screen, int listId) {
		// setup() takes the screen through create, start and resume, so the first load begins
		// here.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
		XListView list = (XListView) controller.get().findViewById(listId);
		waitFor(() -> rows(list) == 15);
		footer(list).performClick();
		waitFor(() -> rows(list) > 15);
		// Taking the same controller through pause, stop, restart, start and resume is how leaving
		// and coming back to the screen is played out. The list must then reload to 15 rows, not
		// keep the longer list it had.
		controller.pause().stop().restart().start().resume();
		waitFor(() -> rows(list) == 15);
	}

	/**
	 * Returns the current user's score coupon list straight from the API, without going through a
	 * screen.
	 */
	private static JSONObject myCoupons() {
		return call(ConnectionUtil.API_MYSCORECOUPON_LIST, new JSONObject());
	}

	/**
	 * Reads the bitmap's ARGB pixels row by row, with stride w, into one array and lets ZXing
	 * binarize and decode it as a QR code. The decoder throws if no code is found, which fails the
	 * test.
	 */
	private static String decode(Bitmap bitmap) throws Exception {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
	}
}
