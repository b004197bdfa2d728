/*
 * Stand-in for the chat SDK's entry point (com.easemob.chat.EMChat): holds the application
 * context (set by hxlib's HXSDKHelper.onInit) and tells whether a chat user is logged in.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static final EMChat instance = new EMChat();

	private Context appContext;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public Context getAppContext() {
		return appContext;
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().currentUser() != null;
	}
}
