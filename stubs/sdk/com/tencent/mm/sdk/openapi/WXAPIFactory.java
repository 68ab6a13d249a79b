/*
 * Stand-in for the WeChat open SDK (another app: WeChat): makes the IWXAPI handle.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApiImpl(context, appId);
	}
}
