/*
 * Keeps login state in one private SharedPreferences file: saveLoginInfo writes whichever of
 * token, user and password it is given, clearLoginInfo drops the user and password, and the
 * getters read values back. The user is stored as Gson JSON, so getMobileUser rebuilds it through
 * MobileUser.getInstanceFromJSON, and a missing user comes back as null, the logged-out state. The
 * push client id sits in the same file but clearLoginInfo leaves it, so it survives a logout. The
 * key constants are public, and other code writing these keys has to keep the same value types.
 */
package com.evdatra.cassiopeia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdatra.cassiopeia.model.MobileUser;
import com.google.gson.Gson;

/**
 * 登录信息缓存: the token, the logged-in user (as Gson JSON, read back by
 * MobileUser.getInstanceFromJSON), the password and the push device
 * token, kept in SharedPreferences across restarts.
 */
public class LoginCacheUtil {

	public final static String LOGIN_CACHE_FILE = "login_cache";

	public static final String TOKEN_KEY = "token";
	public static final String USER_KEY = "mobile_user";
	public static final String PASSWORD_KEY = "password";
	public static final String PASSWORD_LENGTH_KEY = "password_length";
	public static final String GETUI_DEVICETOKEN_KEY = "getui_devicetoken";

	/**
	 * MODE_PRIVATE keeps the file readable only by this app; every method reopens it by name, and
	 * Android hands back the same cached instance for the same name within a process.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(LOGIN_CACHE_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * A null token, user or password leaves the stored value unchanged, so a profile edit can
	 * save just the user. The password length is stored with the password.
	 */
	public static void saveLoginInfo(Context context, String token, MobileUser user,
			String password, int passwordLength) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		if (token != null)
			editor.putString(TOKEN_KEY, token);
		if (user != null)
			editor.putString(USER_KEY, new Gson().toJson(user));
		if (password != null) {
			editor.putString(PASSWORD_KEY, password);
			// The length is written only together with a password and removed together with it, so
			// the two stay in step.
			editor.putInt(PASSWORD_LENGTH_KEY, passwordLength);
		}
		// commit writes to disk on the calling thread before returning, so the values are saved
		// before the next screen reads them.
		editor.commit();
	}

	/**
	 * 退出登录: removes the user and the password. The token stays until the next login
	 * replaces it, since UserinfoActivity clears and then saves the user alone (null token).
	 */
	public static void clearLoginInfo(Context context) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.remove(USER_KEY);
		editor.remove(PASSWORD_KEY);
		editor.remove(PASSWORD_LENGTH_KEY);
		editor.commit();
	}

	/**
	 * The logged-in user, or null when nobody is logged in (getInstanceFromJSON of "").
	 */
	public static MobileUser getMobileUser(Context context) {
		// The "" default goes through getInstanceFromJSON, which turns empty text into null
		// without calling Gson.
		String userStr = getPreferences(context).getString(USER_KEY, "");
		return MobileUser.getInstanceFromJSON(userStr);
	}

	/**
	 * The token of the last login, or null before any login.
	 */
	public static String getToken(Context context) {
		// Unlike getMobileUser, the default here is null directly, with no parsing step.
		return getPreferences(context).getString(TOKEN_KEY, null);
	}

	/**
	 * 个推 client id, kept so that it can be uploaded again after a login.
	 */
	public static void saveGetuiDevicetoken(Context context, String deviceToken) {
		getPreferences(context).edit().putString(GETUI_DEVICETOKEN_KEY, deviceToken).commit();
	}

	/**
	 * The stored 个推 client id, or null when none was received yet.
	 */
	public static String getGetuiDevicetoken(Context context) {
		return getPreferences(context).getString(GETUI_DEVICETOKEN_KEY, null);
	}
}
