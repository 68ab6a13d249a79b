/*
 * Stand-in for the WeChat open SDK (another app: WeChat): the request that shares a message to a
 * WeChat chat or to Moments.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {

		/** Share to a chat. */
		public static final int WXSceneSession = 0;
		/** Share to Moments. */
		public static final int WXSceneTimeline = 1;

		/** Identifies the request in WeChat's answer. */
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
