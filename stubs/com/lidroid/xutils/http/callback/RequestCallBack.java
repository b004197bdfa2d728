package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Stand-in for xUtils 2's RequestCallBack (not served by any registry): what HttpUtils.send
 * reports, always on the main thread.
 */
public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	/** total and current are bytes; isUploading is true while the request body goes out. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
