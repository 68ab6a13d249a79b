/*
 * Converts Date values to and from the app's date forms (yyyyMMdd and yyyyMM integers, dashed and
 * timed strings) and offers small string helpers for phone checks, percentages, removing URL
 * parameters and blank tests. Each date method uses a static SimpleDateFormat that is built once
 * with the default locale and time zone, so the results follow the device settings.
 */
package com.evdatra.cassiopeia.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtility {
	private static SimpleDateFormat yyyyMMddFormat = new SimpleDateFormat(
			"yyyyMMdd");
	private static SimpleDateFormat yyyyMMFormat = new SimpleDateFormat("yyyyMM");
	private static SimpleDateFormat dashedDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	private static SimpleDateFormat hourMinuteFormat = new SimpleDateFormat(
			"HH:mm");
	private static SimpleDateFormat ymdFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	private static SimpleDateFormat ymdhmsFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Formats the date as yyyyMMdd and reads the eight digits as one int, so a later day gives a
	 * larger number while years have four digits.
	 */
	public static int dateToInt(Date date) {
		String ys = yyyyMMddFormat.format(date);
		return Integer.parseInt(ys);
	}

	public static int dateToIntByYearMonth(Date date) {
		String ys = yyyyMMFormat.format(date);
		return Integer.parseInt(ys);
	}

	public static String dateToString(Date date) {
		return dashedDateFormat.format(date);
	}

	public static String dateToHM(Date date) {
		return hourMinuteFormat.format(date);
	}

	/**
	 * Expects an eight-digit yyyyMMdd value, and fewer digits throw
	 * StringIndexOutOfBoundsException. The month is shifted to Calendar's zero-based form, and the
	 * time of day keeps the current clock time because only year, month and day are set.
	 */
	public static Calendar intToCalender(int yyyymmdd) {
		String ds = Integer.toString(yyyymmdd);
		int year = Integer.parseInt(ds.substring(0, 4));
		int month = Integer.parseInt(ds.substring(4, 6));
		int date = Integer.parseInt(ds.substring(6, 8));
		Calendar cldr = Calendar.getInstance();
		cldr.set(year, month - 1, date);
		return cldr;
	}

	/**
	 * Returns the Monday of the week that holds the given yyyyMMdd day, also as yyyyMMdd, parsing
	 * the input as intToCalender does. A Sunday input gives the Monday six days earlier.
	 */
	public static int getMondayToInt(int yyyymmdd) {
		String ds = Integer.toString(yyyymmdd);
		int year = Integer.parseInt(ds.substring(0, 4));
		int month = Integer.parseInt(ds.substring(4, 6));
		int date = Integer.parseInt(ds.substring(6, 8));
		Calendar cldr = Calendar.getInstance();
		// Weeks run Monday to Sunday, whatever the locale, so a Sunday belongs to the week before.
		cldr.setFirstDayOfWeek(Calendar.MONDAY);
		cldr.set(year, month - 1, date);
		// Reads the date back, so the week that the day of week is set in is this date's week and
		// not the one of the day the Calendar was made.
		cldr.getTime();
		// The result is read back as yyyyMMdd.
		cldr.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return dateToInt(cldr.getTime());
	}

	public static Date strToDateYMD(String str) {
		Date date = null;
		try {
			date = ymdFormat.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static Date strToDateYMDHMS(String str) {
		Date date = null;
		try {
			date = ymdhmsFormat.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String dateToStrYMD(Date date) {
		return ymdFormat.format(date);
	}

	public static String dateToStrYMDHMS(Date date) {
		return ymdhmsFormat.format(date);
	}

	/**
	 * Accepts exactly eleven digits whose first two are 13, 15, 17 or 18, so spaces, a leading
	 * plus or a country code make it fail.
	 */
	public static boolean isMobilePhone(String str) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[0-9])|(18[0-9])|(17[0-9]))\\d{8}$");
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/**
	 * Multiplies by 100 and rounds to a whole percent, so 0.256 gives "26%".
	 */
	public static String PrecentToString(double d) {
		DecimalFormat df = new DecimalFormat("0%");
		return df.format(d);
	}

	/**
	 * Inserts dashes after the fourth and sixth characters and drops anything past the eighth, so
	 * "12345678" gives "1234-56-78". Input shorter than eight characters throws.
	 */
	public static String getYMDDateString(String tDateString) {
		tDateString = new StringBuilder(tDateString.substring(0, 4)).append('-')
				.append(tDateString.substring(4, 6)).append('-')
				.append(tDateString.substring(6, 8)).toString();
		return tDateString;
	}

    /**
     * 用来过滤Url_Token参数
     */
    public static String filterUrlToken(String url) {
        String token = "&token=";
        return filterUrl(url, token);
    }

    public static String filterUrlE(String url) {
        return filterUrl(url, "e=");
    }

	/**
	 * Removes the first occurrence of pattern together with its value, up to but not including the
	 * next '&'. With "&token=", "a?x=1&token=abc&y=2" becomes "a?x=1&y=2", and a trailing
	 * "&token=abc" is cut to the end of the string. If there is no match, url is returned
	 * unchanged.
	 */
	public static String filterUrl(String url, String pattern) {
        int tokenIndex = url.indexOf(pattern);
        if (tokenIndex != -1) {
            // 找到'&'的位置，如果没找到，说明是最后一个参数
            int endToken = url.length();
            for (int i = tokenIndex + pattern.length(); i < url.length(); i++) {
                if (url.charAt(i) == '&') {
                    endToken = i;
                    break;
                }
            }
            url = url.substring(0, tokenIndex)
                  + url.substring(endToken, url.length());
        }
        return url;
    }

	/**
	 * 判断字节文本串是否为空：包括判断null、""、"   "
	 */
	public static boolean isEmpty(String str) {
		return (str == null || str.equals("") || str.trim() == null || str
				.trim().equals("")) ? true : false;
	}
}
