package com.lidroid.xutils.http.client;

/**
 * Stand-in for xUtils 2's HttpRequest (not served by any registry): only the method enum the
 * app names when it calls HttpUtils.send.
 */
public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
