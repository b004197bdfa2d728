package com.selnono.yisheng.utils;

import android.os.AsyncTask;

/**
 * Runs tasks on the shared thread pool, so one long task does not hold up the others.
 */
public class TaskUtils {

	public static <Params, Progress, Result> void execute(AsyncTask<Params, Progress, Result> task,
			Params... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
