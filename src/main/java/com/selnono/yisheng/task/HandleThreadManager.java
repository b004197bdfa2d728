package com.selnono.yisheng.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Shared handlers: one on the main thread, one on a single background thread started on first
 * use, for short jobs such as building a share message.
 */
public class HandleThreadManager {

	private static Handler subThreadHandler;

	public static Handler getMainHandler() {
		return new Handler(Looper.getMainLooper());
	}

	public static synchronized Handler getSubThreadHandler() {
		if (subThreadHandler == null) {
			HandlerThread thread = new HandlerThread("HandleThreadManager");
			thread.start();
			subThreadHandler = new Handler(thread.getLooper());
		}
		return subThreadHandler;
	}
}
