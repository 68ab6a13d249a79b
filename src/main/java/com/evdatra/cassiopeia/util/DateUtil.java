/*
 * Turns a Date into text with a pattern; each call builds its own SimpleDateFormat, so no
 * formatter is shared between threads.
 */
package com.evdatra.cassiopeia.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

	/**
	 * Formats the date with the given SimpleDateFormat pattern, e.g. "yyyy-MM-dd", in the default
	 * time zone.
	 */
	public static String getDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
