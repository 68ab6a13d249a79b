/*
 * Stand-in for ShareSDK (share service): the platform a share goes to, e.g. SinaWeibo.NAME.
 */
package cn.sharesdk.framework;

/**
 * ShareSDK's Platform has getName(); this one cannot return its name.
 */
public class Platform {

	/** The action code callbacks report for a share. */
	public static final int ACTION_SHARE = 9;

	private String name;

	public Platform(String name) {
		this.name = name;
	}
}
