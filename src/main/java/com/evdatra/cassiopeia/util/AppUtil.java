/*
 * Reads facts about installed packages from PackageManager: this app's own version code and name,
 * both through getPackageInfo, and whether another package exists. A package that cannot be found
 * is turned into a default of 0, "" or false instead of an exception, so callers need no try
 * block.
 */
package com.evdatra.cassiopeia.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息工具类
 */
public class AppUtil {

	/**
	 * 当前版本号 (versionCode); 0 when the package cannot be read.
	 */
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * 当前版本名称 (versionName); "" when the package cannot be read.
	 */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	/**
	 * 是否安装了某个应用, e.g. a map app before navigating with it.
	 */
	public static boolean isPkgInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Flag 0 asks for no optional sections; versionCode and versionName are filled without any
	 * flag.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
