/*
 * Stand-in for the WeChat open SDK (another app: WeChat): WeChat counts as installed when the
 * PackageManager knows its package, com.tencent.mm. A request sent is handed to "WeChat", which
 * keeps the last one it got (lastReq()).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

public class WXApiImpl implements IWXAPI {

	static final String WECHAT_PACKAGE = "com.tencent.mm";
	/** The open-SDK level this stand-in's WeChat supports (the level of timeline sharing). */
	static final int SDK_INT = 0x21020001;

	private static SendMessageToWX.Req lastReq;

	private Context context;
	private String appId;

	WXApiImpl(Context context, String appId) {
		this.context = context.getApplicationContext();
		this.appId = appId;
	}

	@Override
	public boolean registerApp(String appId) {
		this.appId = appId;
		return isWXAppInstalled();
	}

	@Override
	public boolean isWXAppInstalled() {
		try {
			context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public int getWXAppSupportAPI() {
		return isWXAppInstalled() ? SDK_INT : 0;
	}

	@Override
	public boolean sendReq(SendMessageToWX.Req req) {
		synchronized (WXApiImpl.class) {
			lastReq = req;
		}
		// This is always true, even without WeChat installed; the WeChat SDK's sendReq returns
		// false when it cannot hand the request on.
		return true;
	}

	/** The last request WeChat got from any handle; null if none. */
	public static synchronized SendMessageToWX.Req lastReq() {
		return lastReq;
	}
}
