package com.selnono.yisheng;

import android.util.Log;

public class LogUtil {
	/**
	 * Gates all four methods; a call with a null tag or message logs nothing.
	 */
	protected static final boolean LOG_OPEN_DEBUG = true;

	public static void d(String tag, String msg) {
		// The tag is also prefixed to the text: tag "A" and message "x" log "A----x" under tag
		// "A".
		if (LOG_OPEN_DEBUG && tag != null && msg != null)
			Log.d(tag, tag + "----" + msg);
	}

	public static void i(String tag, String msg) {
		if (LOG_OPEN_DEBUG && tag != null && msg != null)
			Log.i(tag, tag + "----" + msg);
	}

	public static void w(String tag, String msg) {
		if (LOG_OPEN_DEBUG && tag != null && msg != null)
			Log.w(tag, tag + "----" + msg);
	}

	public static void e(String tag, String msg) {
		if (LOG_OPEN_DEBUG && tag != null && msg != null)
			Log.e(tag, tag + "----" + msg);
	}

	public static void writelog(String errorString) {

	}

}
