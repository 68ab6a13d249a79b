/*
 * Stand-in for ShareSDK (share service): the Sina Weibo platform's name.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

	public static final String NAME = "SinaWeibo";
}
