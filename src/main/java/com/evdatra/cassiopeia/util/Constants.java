/*
 * Holds app-wide settings: the server base URL, read from the cassiopeia.url system property with
 * a fallback, the image and download links, default page size and coordinates, and keys for
 * outside services.
 */
package com.evdatra.cassiopeia.util;

public class Constants {
	public static String DEBUG_INFO = "_DEBUG_INFO";

	public static String DEFAULT_URL = System.getProperty("cassiopeia.url", "http://203.0.113.10/cassiopeia/");
	
	
	/**
	 * Computed once when the class loads, so a later change to DEFAULT_URL does not change
	 * PIC_URL.
	 */
	public static String PIC_URL = DEFAULT_URL + "pic/";   //图片地址
	
	
	public static String DOWNLOAD_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.evdatra.cassiopeia&g_f=991653";// 下载链接
	
	public static String HEARD_DIR = "heard_dir";

	public static String DEVICE_TYPE = "android";

	public static String CLIENT_TYPE = "worker";

	// 默认分页大小
	public static final int PAGE_SIZE = 5;

	// 默认的经纬度地址
	public static double DEFUALT_LAT = 30.668016;
	public static double DEFUALT_LNG = 104.072522;

	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final String REDIRECT_URL = "http://redirect.example";
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";

	/**
	 * 应用程序名称
	 */
	public static final String APP_NAME = "Cassiopeia_android";
	/**
	 * AVCloud应用id
	 */
	public static final String AVCLOUD_APP_ID = "YOUR_AVCLOUD_APP_ID";
	/**
	 * AVCloud应用key
	 */
	public static final String AVCLOUD_APP_KEY = "YOUR_AVCLOUD_APP_KEY";
	/**
	 * WX APP_ID
	 */
	public static final String APP_ID = "YOUR_WX_APP_ID";
}
