/*
 * Part of the chat SDK stand-in (stubs/com/easemob): the HTTP calls to the stand-in server's chat
 * relay (/relay/login, send, poll, group/create, group/list). The server is the system property
 * yisheng.server, else http://app.clinic.example. A reply is {"errcode","errmsg","response"};
 * errcode != 0 or an unreachable server is thrown as EaseMobException.
 */
package com.easemob.chat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.exceptions.EaseMobException;

class RelayClient {

	static Object get(String path) throws EaseMobException {
		return call("GET", path, null);
	}

	static Object post(String path, JSONObject body) throws EaseMobException {
		return call("POST", path, body.toJSONString());
	}

	static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (IOException e) {
			return value;
		}
	}

	private static Object call(String method, String path, String body) throws EaseMobException {
		String base = System.getProperty("yisheng.server", "http://app.clinic.example");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(base + path).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				throw new EaseMobException(-1, "HTTP " + status);
			}
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				text.write(buf, 0, n);
			}
			in.close();
			JSONObject reply = JSON.parseObject(text.toString("UTF-8"));
			if (reply == null) {
				throw new EaseMobException(-1, "HTTP " + status + ": empty reply");
			}
			if (reply.getIntValue("errcode") != 0) {
				throw new EaseMobException(reply.getIntValue("errcode"), reply.getString("errmsg"));
			}
			return reply.get("response");
		} catch (IOException e) {
			throw new EaseMobException(-1, e.toString());
		} catch (RuntimeException e) {
			// not JSON, or not the reply's shape
			throw new EaseMobException(-1, e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
