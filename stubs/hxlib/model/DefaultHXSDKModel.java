/*
 * Stand-in for the chat helper library's model (hxlib.model.DefaultHXSDKModel): the app's
 * settings for the chat client, read by HXSDKHelper.onInit. An app overrides what it sets.
 */
package hxlib.model;

import android.content.Context;

public class DefaultHXSDKModel {

	protected Context context;

	public DefaultHXSDKModel(Context ctx) {
		context = ctx;
	}

	public boolean getUseHXRoster() {
		return false;
	}

	/** Debug mode turns on the chat client's debug log. */
	public boolean isDebugMode() {
		return false;
	}

	/** The process the chat client runs in; null for any. */
	public String getAppProcessName() {
		return null;
	}
}
