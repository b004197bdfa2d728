package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for xUtils 2's HttpUtils (not served by any registry). send() makes the real request
 * with HttpURLConnection on a thread of its own and reports to the RequestCallBack on the main
 * thread: onStart, onLoading once the body is out, then onSuccess with the body as text, or
 * onFailure for a status outside 2xx or an I/O error.
 */
public class HttpUtils {

	private static final int DEFAULT_TIMEOUT = 15 * 1000;

	private final int timeout;
	private String responseTextCharset = "UTF-8";

	public HttpUtils() {
		this(DEFAULT_TIMEOUT);
	}

	/** connTimeout in milliseconds, for connecting and for reading. */
	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	public void configResponseTextCharset(String charSet) {
		this.responseTextCharset = charSet;
	}

	/**
	 * The callers pass flag false for file uploads and true otherwise; the request is made the
	 * same way either way.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, boolean flag, final RequestCallBack<String> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onStart();
					}
				});
				try {
					final String result = request(method.name(), url, params, handler, callBack);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(result));
						}
					});
				} catch (final HttpException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}, "HttpUtils");
		thread.setDaemon(true);
		thread.start();
	}

	private String request(String method, String url, RequestParams params, Handler handler,
			final RequestCallBack<String> callBack) throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method);
			String boundary = "----HttpUtils" + System.currentTimeMillis();
			String contentType = params == null ? null : params.getContentType(boundary);
			if (contentType != null) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				params.writeBody(body, boundary);
				final long total = body.size();
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				conn.setFixedLengthStreamingMode(body.size());
				OutputStream out = conn.getOutputStream();
				body.writeTo(out);
				out.close();
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onLoading(total, total, true);
					}
				});
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new HttpException(code + " " + conn.getResponseMessage(), null);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString(responseTextCharset);
		} catch (IOException e) {
			throw new HttpException(e.toString(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
