/*
 * Reads screen size from the context's resource display metrics, without needing a window.
 */
package com.evdatra.cassiopeia.util;

import android.content.Context;

/**
 * 设备信息工具类
 */
public class DeviceInfoUtil {

	/**
	 * 屏幕宽度, in pixels, for the current orientation.
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
