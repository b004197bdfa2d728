package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's SendMessageToWX (not served by any registry): the share request
 * the app fills in and hands to IWXAPI.sendReq.
 */
public class SendMessageToWX {

	public static class Req {

		/** To a chat. */
		public static final int WXSceneSession = 0;
		/** To the sender's timeline. */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
