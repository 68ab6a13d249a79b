/*
 * Stand-in for the WeChat open SDK (another app: WeChat): the web page a shared message links to.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

	/**
	 * The SDK class also has a url constructor and a checkArgs check, which this stub leaves out.
	 */
	public String webpageUrl;
}
