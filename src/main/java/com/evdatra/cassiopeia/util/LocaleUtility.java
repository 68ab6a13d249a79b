/*
 * Converts density-independent sizes to pixels; e.g. 3 dp on a 1.5-density screen gives 3 * 1.5 +
 * 0.5 = 5.0, truncated to 5 px.
 */
package com.evdatra.cassiopeia.util;

import android.content.Context;

/**
 * 屏幕密度换算工具类
 */
public class LocaleUtility {

	/**
	 * dp 转 px, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
