package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's IWXAPI (not served by any registry; sharing needs the WeChat
 * app). The one WXAPIFactory makes answers as when WeChat is not installed.
 */
public interface IWXAPI {

	/** false: there is no WeChat to register with. */
	boolean registerApp(String appId);

	/** false: nothing is sent. */
	boolean sendReq(SendMessageToWX.Req req);
}
