/*
 * Drives the account screens through their real views against the stub server. The tests fill
 * fields with type, click buttons, and read the outcome from toasts, isFinishing and the login
 * cache. The helpers login, register and changePassword each build a fresh screen, submit it and
 * wait for its first answer. Most tests log a user in with registerAndLogin and then clear the
 * cache to test the screen path. Gallery is a content provider under the media authority, so a
 * picked image URI resolves to a real file.
 */
package com.evdatra.cassiopeia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.evdatra.cassiopeia.AppTest;
import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.util.ImageLoaderUtil;
import com.evdatra.cassiopeia.util.LoginCacheUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, register, reset and change password, user info, member card. */
public class AccountTest extends AppTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void loginStoresTheTokenAndUserAndCloses() {
		MobileUser user = registerAndLogin();
		String oldToken = LoginCacheUtil.getToken(app);
		LoginCacheUtil.clearLoginInfo(app);
		LoginActivity login = login(user.getTelphone(), "secret1");
		assertTrue(login.isFinishing());
		assertEquals(user.getId(), LoginCacheUtil.getMobileUser(app).getId());
		// A fresh login must hand out a new token rather than reuse the one from registerAndLogin.
		assertNotEquals(oldToken, LoginCacheUtil.getToken(app));
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() {
		MobileUser user = registerAndLogin();
		LoginCacheUtil.clearLoginInfo(app);
		LoginActivity login = login("", "secret1");
		// Empty fields are refused without a request, so the toast is already there when login's
		// wait first checks.
		assertEquals(app.getString(R.string.login_no_telphone), ShadowToast.getTextOfLatestToast());
		login = login(user.getTelphone(), "");
		assertEquals(app.getString(R.string.login_no_password), ShadowToast.getTextOfLatestToast());
		login = login(user.getTelphone(), "wrong99");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// No user is cached after a refused login, as the cache was cleared before the attempts.
		assertNull(LoginCacheUtil.getMobileUser(app));
	}

	@Test
	public void registerWithTheSmsCodeLogsIn() {
		String phone = newPhone();
		RegisterActivity register = register(phone, null);
		assertTrue(register.isFinishing());
		assertEquals(phone, LoginCacheUtil.getMobileUser(app).getTelphone());
	}

	@Test
	public void registerRefusesATakenNumberAndAWrongCode() {
		String taken = registerAndLogin().getTelphone();
		LoginCacheUtil.clearLoginInfo(app);
		RegisterActivity register = register(taken, null);
		// The taken number is refused at submit, after the code-sent toast, not when the code is
		// asked for.
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());

		String phone = newPhone();
		register = register(phone, "wrong");
		assertEquals("Invalid SMS code.", ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());
		// Logging in with the number after the wrong code shows that no account was created.
		login(phone, "secret1");
		assertEquals("该手机号尚未注册", ShadowToast.getTextOfLatestToast());
		assertNull(LoginCacheUtil.getMobileUser(app));
	}

	@Test
	public void resetPasswordThenTheNewPasswordLogsIn() {
		String phone = registerAndLogin().getTelphone();
		LoginCacheUtil.clearLoginInfo(app);
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		type(reset, R.id.reg_telPhone, phone);
		reset.findViewById(R.id.count_textview).performClick();
		waitFor(() -> "验证码已发送，请收到后提交注册".equals(ShadowToast.getTextOfLatestToast()));
		// Types the code that AVOSCloud.lastCodeFor gives for the phone; the wait above makes sure
		// a code was sent.
		type(reset, R.id.security_code_edittext, AVOSCloud.lastCodeFor(phone));
		type(reset, R.id.reg_password, "newpass1");
		type(reset, R.id.reg_confirm_password, "newpass1");
		reset.findViewById(R.id.register_btn).performClick();
		waitFor(reset::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The new password must work through the login screen, not only on the server.
		assertTrue(login(phone, "newpass1").isFinishing());
	}

	@Test
	public void changePasswordThenTheNewPasswordLogsIn() {
		String phone = registerAndLogin().getTelphone();
		RegpwdActivity regpwd = changePassword("secret1", "secret2");
		assertTrue(regpwd.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		LoginCacheUtil.clearLoginInfo(app);
		assertTrue(login(phone, "secret2").isFinishing());
	}

	@Test
	public void changePasswordRefusesAWrongOldPassword() {
		String phone = registerAndLogin().getTelphone();
		RegpwdActivity regpwd = changePassword("wrong99", "secret2");
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(regpwd.isFinishing());
		LoginCacheUtil.clearLoginInfo(app);
		// The old password still logs in, so the refused change left the account as it was.
		assertTrue(login(phone, "secret1").isFinishing());
	}

	@Test
	public void anExpiredTokenAsksForANewLogin() {
		MobileUser user = registerAndLogin();
		// Replaces only the token with one the server does not know and keeps the user cached.
		LoginCacheUtil.saveLoginInfo(app, "expired0token", user, "secret1", 7);
		RegpwdActivity regpwd = changePassword("secret1", "secret2");
		// showedToast matches any toast shown in the test, not just the latest.
		assertTrue(ShadowToast.showedToast("登录失效，请重新登录"));
		assertFalse(regpwd.isFinishing());
	}

	@Test
	public void userInfoSavesNameSexBirthdayAndPhoto() throws Exception {
		MobileUser user = registerAndLogin();
		ImageLoaderUtil.initImageLoader(app);
		UserinfoActivity info = Robolectric.buildActivity(UserinfoActivity.class).setup().get();
		assertEquals(user.getTelphone(), text(info, R.id.user_phone));
		assertEquals(user.getCardNo(), text(info, R.id.user_card_no));

		type(info, R.id.user_name, "李娜");
		info.findViewById(R.id.sex_linearlayout).performClick();
		// In the sex dialog, the button with id btn_pick_photo is the choice the assertion below
		// reads as 女.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo).performClick();
		info.findViewById(R.id.birthday_linearlayout).performClick();
		AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) date.findViewById(R.id.datepicker)).updateDate(1990, 4, 17);
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the dialogs' posted work reach the text views before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("女", text(info, R.id.sex_textview));
		assertEquals("1990-05-17", text(info, R.id.birthday_textview));

		// a camera picture that the media store does not take leaves the picture as it was
		byte[] photo = photoFile();
		info.findViewById(R.id.user_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
		Intent take = shadowOf(info).getNextStartedActivityForResult().intent;
		// Hands back an 8×8 bitmap in the data extra, as a camera result does.
		shadowOf(info).receiveResult(take, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

		// the gallery hands back a picture's content URI
		info.findViewById(R.id.user_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The URI's authority is media, the one Gallery is registered under, so it resolves to the
		// PNG from photoFile.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		info.findViewById(R.id.saveuser_btn).performClick();
		// A non-null icon on the cached user shows that the save answer carrying the uploaded
		// picture has been stored.
		waitFor(() -> LoginCacheUtil.getMobileUser(app) != null && LoginCacheUtil.getMobileUser(app).getIcon() != null);
		assertTrue(ShadowToast.showedToast("保存成功"));
		MobileUser saved = LoginCacheUtil.getMobileUser(app);
		assertEquals("李娜", saved.getUserName());
		try (InputStream served = new URL(saved.getIcon()).openStream()) {
			// The served bytes equal the gallery PNG, so what was uploaded is the picked file and
			// not the camera bitmap.
			assertTrue(Arrays.equals(photo, served.readAllBytes()));
		}

		// a new login shows what the server stored
		LoginCacheUtil.clearLoginInfo(app);
		login(user.getTelphone(), "secret1");
		MobileUser again = LoginCacheUtil.getMobileUser(app);
		assertEquals(Arrays.asList("李娜", "女", "1990-05-17", saved.getIcon()),
				Arrays.asList(again.getUserName(), again.getSex(), again.getShowBirthday(), again.getIcon()));
	}

	@Test
	public void memberCardShowsTheCardNumber() {
		MobileUser user = registerAndLogin();
		MemberCardActivity card = Robolectric.buildActivity(MemberCardActivity.class).setup().get();
		assertEquals(user.getCardNo(), text(card, R.id.card_no));
	}

	/** Logs in through LoginActivity; waits for the server's answer when both fields are filled. */
	private LoginActivity login(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_telPhone, phone);
		type(login, R.id.login_password, password);
		// Clears earlier toasts so the wait below sees only this attempt's answer.
		ShadowToast.reset();
		login.findViewById(R.id.btn_login).performClick();
		// Ends on the first toast or on the screen closing, whichever comes first.
		waitFor(() -> ShadowToast.getLatestToast() != null || login.isFinishing());
		return login;
	}

	/** Registers through RegisterActivity with the SMS code sent to phone, or with a given code. */
	private RegisterActivity register(String phone, String code) {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.reg_telPhone, phone);
		register.findViewById(R.id.count_textview).performClick();
		waitFor(() -> "验证码已发送，请收到后提交注册".equals(ShadowToast.getTextOfLatestToast()));
		type(register, R.id.security_code_edittext, code == null ? AVOSCloud.lastCodeFor(phone) : code);
		type(register, R.id.reg_password, "secret1");
		type(register, R.id.reg_confirm_password, "secret1");
		ShadowToast.reset();
		register.findViewById(R.id.register_btn).performClick();
		// && binds before ||: the wait ends when the screen closes or on a toast other than
		// register_success, so a success toast on its own keeps waiting for the close.
		waitFor(() -> register.isFinishing() || ShadowToast.getLatestToast() != null
				&& !ShadowToast.getTextOfLatestToast().equals(app.getString(R.string.register_success)));
		return register;
	}

	private RegpwdActivity changePassword(String oldPassword, String newPassword) {
		RegpwdActivity regpwd = Robolectric.buildActivity(RegpwdActivity.class).setup().get();
		type(regpwd, R.id.regpwd_oldpwd, oldPassword);
		type(regpwd, R.id.regpwd_newpwd, newPassword);
		type(regpwd, R.id.regpwd_againpwd, newPassword);
		regpwd.findViewById(R.id.regpwd_btn).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return regpwd;
	}

	/** A picture in the gallery: the file, and the provider that names its path. */
	private byte[] photoFile() throws Exception {
		// Writes a 30×20 PNG into the app's cache directory; its bytes are returned to compare
		// with what the server later serves.
		File file = new File(app.getCacheDir(), "gallery_photo.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Set before the provider is created, since every query returns this path.
		Gallery.path = file.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		return Files.readAllBytes(file.toPath());
	}

	/** The device's media store: each image URI resolves to the one picture's file. */
	public static class Gallery extends ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Ignores the URI and selection: every query gets one row with the DATA column set to
			// path, so any image URI under media reads as this file.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert gives null, and delete and update change nothing.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}
}
