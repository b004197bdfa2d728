/*
 * Mutable holder for three strings, title, android_image_url and webview_url, each read and
 * written through a plain getter and setter with no checks; every field starts as null until set.
 */
package com.selnono.yisheng.domain.system;

/**
 * 说明 :系统消息
 * @Title: SystemEvent_COM.java
 * @Package com.selnono.yisheng.domain.system
 */

public class SystemEvent_COM {
	private String title;
	private String android_image_url;
	private String webview_url;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAndroid_image_url() {
		return android_image_url;
	}
	public void setAndroid_image_url(String android_image_url) {
		this.android_image_url = android_image_url;
	}
	public String getWebview_url() {
		return webview_url;
	}
	public void setWebview_url(String webview_url) {
		this.webview_url = webview_url;
	}
	
}
