/*
 * Writes the help address and title into its own intent before super.onCreate, because
 * DefaultWebView reads those extras there.
 */
package com.selnono.yisheng.ui.my;

import android.os.Bundle;

import com.selnono.yisheng.ui.web.DefaultWebView;

/**
 * 我的 → 帮助中心: 打开帮助网页
 */
public class MyHelpCenterWebView extends DefaultWebView {
	public static final String HELP_URL = "http://app.clinic.example/help/index.html";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("web", HELP_URL);
		getIntent().putExtra("title", "帮助中心");
		super.onCreate(savedInstanceState);
	}
}
