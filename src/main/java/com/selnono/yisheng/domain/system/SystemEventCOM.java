package com.selnono.yisheng.domain.system;

/**
 * A system event (banner, official event, invitation): the same as SystemEvent_COM, whose webview_url
 * and android_image_url are its url and img_url; words and new_img_url come on top.
 */
public class SystemEventCOM extends SystemEvent_COM {
	private String words;
	private String new_img_url;
	public String getUrl() {
		return getWebview_url();
	}
	public String getImg_url() {
		return getAndroid_image_url();
	}
	public String getWords() {
		return words;
	}
	public void setWords(String words) {
		this.words = words;
	}
	public String getNew_img_url() {
		return new_img_url;
	}
	public void setNew_img_url(String new_img_url) {
		this.new_img_url = new_img_url;
	}
}
