/*
 * Stand-in for the chat SDK's logger (com.easemob.util.EMLog): errors always go to the Android
 * log, debug lines only in debug mode (hxlib's model decides).
 */
package com.easemob.util;

import android.util.Log;

public class EMLog {

	public static boolean debugMode;

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (debugMode) {
			Log.d(tag, msg);
		}
	}
}
