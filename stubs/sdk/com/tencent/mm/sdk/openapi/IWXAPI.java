/*
 * Stand-in for the WeChat open SDK (another app: WeChat): the app's handle on WeChat.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	/** Registers appId with WeChat; false when WeChat is not installed. */
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** The open-SDK level the installed WeChat supports; 0 when it is not installed. */
	int getWXAppSupportAPI();

	/** Hands the request to WeChat. */
	boolean sendReq(SendMessageToWX.Req req);
}
