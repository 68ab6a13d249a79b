/*
 * Tests the mine and more tabs of FirstFrameActivity for a logged-in user and for a visitor. Each
 * test builds the tab screen, selects a tab with tab(), and checks where its rows lead by tapping
 * a view with opened(). opened() reads the single Intent the tap recorded, which is why tab()
 * first throws away any start left over from setup. The photo test uploads a real PNG through the
 * same upload call the app uses and caches the returned path, so that the mine tab has an icon to
 * load.
 */
package com.evdatra.cassiopeia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evdatra.cassiopeia.AppTest;
import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.activity.AllScoreActivity;
import com.evdatra.cassiopeia.activity.CarListActivity;
import com.evdatra.cassiopeia.activity.ComplainActivity;
import com.evdatra.cassiopeia.activity.ConsumeScoreActivity;
import com.evdatra.cassiopeia.activity.FirstFrameActivity;
import com.evdatra.cassiopeia.activity.LoginActivity;
import com.evdatra.cassiopeia.activity.MemberCardActivity;
import com.evdatra.cassiopeia.activity.MessageListActivity;
import com.evdatra.cassiopeia.activity.MyCouponActivity;
import com.evdatra.cassiopeia.activity.MyScoreCouponActivity;
import com.evdatra.cassiopeia.activity.SystemInfoActivity;
import com.evdatra.cassiopeia.activity.UserinfoActivity;
import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.util.Constants;
import com.evdatra.cassiopeia.util.LoginCacheUtil;
import com.evdatra.cassiopeia.util.WebUtility;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The mine tab (index 3) and the more tab (index 4) of FirstFrameActivity. */
public class AccountTabsTest extends AppTest {

	/**
	 * The application context, used for the login cache, strings and the upload token.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void mineTabShowsTheUserAndOpensEachRow() throws Exception {
		MobileUser user = registerAndLogin();
		// A 30 × 20 image has a width that a default image is not likely to share, so a width of
		// 30 shows that the uploaded photo was loaded.
		uploadPhoto(user, 30, 20);
		FirstFrameActivity tabs = tab(Robolectric.buildActivity(FirstFrameActivity.class).setup(), 3);
		assertEquals(user.getUserName(), text(tabs, R.id.show_name));
		ImageView photo = (ImageView) tabs.findViewById(R.id.show_head_photo);
		waitFor(() -> bitmapWidth(photo.getDrawable()) == 30);

		// Each pair is a tapped view id and the screen it must open for a logged-in user; the
		// header photo opens the same screen as the user row.
		Object[][] rows = { { R.id.go_user_info, UserinfoActivity.class }, { R.id.show_head_photo, UserinfoActivity.class },
				{ R.id.electron_member_card, MemberCardActivity.class }, { R.id.car_record, CarListActivity.class },
				{ R.id.my_message, MessageListActivity.class }, { R.id.my_preferential, MyCouponActivity.class },
				{ R.id.my_score, MyScoreCouponActivity.class }, { R.id.score_record, AllScoreActivity.class },
				{ R.id.consumption_record, ConsumeScoreActivity.class } };
		for (Object[] row : rows)
			assertEquals(((Class<?>) row[1]).getName(), opened(tabs, (Integer) row[0]));
	}

	@Test
	public void moreTabOpensComplaintAndAboutAndLogsOut() {
		registerAndLogin();
		FirstFrameActivity tabs = tab(Robolectric.buildActivity(FirstFrameActivity.class).setup(), 4);
		assertEquals(ComplainActivity.class.getName(), opened(tabs, R.id.complaint_and_suggestion));
		assertEquals(SystemInfoActivity.class.getName(), opened(tabs, R.id.about_company));

		tabs.findViewById(R.id.logout).performClick();
		// Logging out first asks for confirmation; the positive button does the logout, and the
		// main looper is idled so its toast and cache clearing have run.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast());
		assertNull(LoginCacheUtil.getMobileUser(app));
		// logged out, the tab's buttons ask for a login
		assertEquals(LoginActivity.class.getName(), opened(tabs, R.id.about_company));
	}

	@Test
	public void aVisitorIsSentToLoginAndSeesTheUserAfterLoggingIn() {
		ActivityController<FirstFrameActivity> controller = Robolectric.buildActivity(FirstFrameActivity.class).setup();
		FirstFrameActivity tabs = tab(controller, 3);
		TextView name = (TextView) tabs.findViewById(R.id.show_name);
		// A visitor sees the please-visit text instead of a name, and tapping the name or the
		// member card leads to login.
		assertEquals(app.getString(R.string.please_visit), name.getText().toString());
		assertEquals(LoginActivity.class.getName(), opened(tabs, R.id.show_name));
		assertEquals(LoginActivity.class.getName(), opened(tabs, R.id.electron_member_card));

		// back from the login screen the tab reads the login again
		MobileUser user = registerAndLogin();
		// Pause and resume stand in for coming back from the login screen; onResume must read the
		// new login and refresh the name.
		controller.pause().resume();
		assertEquals(user.getUserName(), name.getText().toString());
		assertEquals(MemberCardActivity.class.getName(), opened(tabs, R.id.electron_member_card));
	}

	/** Taps the tab at index, as a user does, and lets its fragment come up. */
	private static FirstFrameActivity tab(ActivityController<FirstFrameActivity> controller, int index) {
		// The controller is already set up; only the tab tap is done here.
		FirstFrameActivity tabs = controller.get();
		RadioGroup group = (RadioGroup) tabs.findViewById(R.id.rg_tab);
		group.getChildAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The loop empties every Intent started so far, such as by the tab's own setup, so that
		// opened() later sees only the start from its own tap.
		while (shadowOf(tabs).getNextStartedActivity() != null)
			;
		return tabs;
	}

	/** Taps the view and names the screen it started. */
	private static String opened(Activity activity, int id) {
		// Reads the next started Intent and gives its class name, or null when the tap started
		// nothing.
		activity.findViewById(id).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	private static int bitmapWidth(Drawable drawable) {
		// Returns -1 for a null drawable or one that is not a BitmapDrawable; instanceof is false
		// for null, so there is no cast failure.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
	}

	/** Uploads a width x height photo as UserinfoActivity does and caches the answer's path as the icon. */
	private void uploadPhoto(MobileUser user, int width, int height) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The bitmap is blank ARGB_8888; PNG is lossless, so the quality value of 100 has no
		// effect on the bytes.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		MultipartEntity entity = new MultipartEntity();
		JSONObject json = new JSONObject().put("token", LoginCacheUtil.getToken(app)).put("userid", user.getId());
		// The multipart body has two parts: "json" with the token and user id as UTF-8 text, and
		// "uploadFile" with the PNG bytes.
		entity.addPart("json", new StringBody(json.toString(), StandardCharsets.UTF_8));
		entity.addPart("uploadFile", new ByteArrayBody(png.toByteArray(), "image/png", "head.png"));
		String answer = WebUtility.httpPostUploadFile(Constants.DEFAULT_URL + ConnectionUtil.API_FILE_UPLOAD, entity, null);
		// The server's answer is JSON whose "path" becomes the user's icon; saving the user back
		// into the login cache is what lets the mine tab find it.
		user.setIcon(new JSONObject(answer).getString("path"));
		LoginCacheUtil.saveLoginInfo(app, null, user, null, 0);
	}
}
