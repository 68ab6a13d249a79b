/*
 * Stand-in for the WeChat open SDK (another app: WeChat): a message to share, with its web page.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	/**
	 * Typed WXWebpageObject here, while the WeChat SDK's field and constructor take any
	 * IMediaObject.
	 */
	public WXWebpageObject mediaObject;
	public String title;
	/** The thumbnail image, encoded. */
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
