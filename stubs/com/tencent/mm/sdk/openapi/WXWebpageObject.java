package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's WXWebpageObject (not served by any registry): the URL of a shared
 * web page.
 */
public class WXWebpageObject {

	public String webpageUrl;
}
