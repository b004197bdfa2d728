/*
 * Shows one web address in a WebView with JavaScript on, a progress bar and a title bar. A given
 * title extra fixes the heading. Otherwise each page's own title fills the heading as pages load,
 * which is why title is kept as a field that the chrome client reads.
 */
package com.selnono.yisheng.ui.web;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;

/**
 * 通用网页: extras "web" (the address) and "title"; without a title the page's own title shows.
 */
public class DefaultWebView extends BaseActivity {
	WebView wv;
	String title;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_webview);
		wv = (WebView) findViewById(R.id.webview);
		final TextView tvTitle = (TextView) findViewById(R.id.login_title_text);
		final ProgressBar progress = (ProgressBar) findViewById(R.id.webview_progress);
		Bundle bundle = getIntent().getExtras();
		// Without a web extra the layout stays up with nothing loaded.
		if (bundle == null || bundle.getString("web") == null) {
			return;
		}
		title = bundle.getString("title");
		if (!CommonUtils.stringIsNullOrEmpty(title)) {
			tvTitle.setText(title);
		}
		wv.getSettings().setJavaScriptEnabled(true);
		// 链接在本页内打开
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads in this same WebView. Returning true tells the WebView that the
				// app has handled the link itself.
				view.loadUrl(url);
				return true;
			}
		});
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progress.setProgress(newProgress);
				// The bar shows while a page loads and hides once progress reaches 100.
				progress.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title_web) {
				if (CommonUtils.stringIsNullOrEmpty(title)) {
					tvTitle.setText(title_web);
				}
			}
		});
		wv.loadUrl(AppJsonCmdTransfer.host(bundle.getString("web")));
	}
}
