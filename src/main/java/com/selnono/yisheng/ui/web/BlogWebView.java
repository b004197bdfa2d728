/*
 * Loads the page named by the "web" extra in a WebView, with an encrypted login token added as a
 * query parameter, and lets the user share that page to WeChat chat, WeChat timeline or QQ. Each
 * time a page finishes loading, injected script reads four share meta tags and hands them to
 * InJavaScriptLocalObj.showSource, which fills the volatile share fields. onResume fills any
 * fields that are still empty from the title extra, the base URL and the doctor's logo. The share
 * button opens a SelectPopupWindow and shows the transport_style overlay, which is hidden again on
 * dismiss or on any choice. WeChat sharing runs on a worker thread, and QQ sharing is posted to
 * the main handler.
 */
package com.selnono.yisheng.ui.web;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.R;
import com.selnono.yisheng.net.bean.webauth.BaseAuth;
import com.selnono.yisheng.task.HandleThreadManager;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.DES;
import com.selnono.yisheng.widget.SelectPopupWindow;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class BlogWebView extends BaseActivity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);
		WebView wv = (WebView) findViewById(R.id.webview);
		final TextView tvTitle = (TextView) findViewById(R.id.login_title_text);
		this.tvShare = (TextView) findViewById(R.id.login_share_text);
		this.transport_style = (ImageView) findViewById(R.id.transport_style);
		Bundle bundle = this.getIntent().getExtras();
		// Everything below, including the share menu and the WeChat and QQ clients, is set up only
		// when extras exist and "web" is not null. Otherwise the page stays blank and the share
		// text has no listener.
		if (bundle != null) {
			wv.getSettings().setJavaScriptEnabled(true);
			wv.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
			weburl = bundle.getString("web");
			title = bundle.getString("title");
			if (weburl != null) {
				if (!CommonUtils.stringIsNullOrEmpty(title)) {
					tvTitle.setText(title);
				}
				wv.setWebViewClient(new WebViewClient() {

					@Override
					public void onPageFinished(WebView view, String url) {
						// The helper passed in as m returns the content of the meta tag with the
						// given name, or null if there is none. Because this runs on every
						// finished page, navigating to another page refreshes the share data.
						view.loadUrl("javascript:(function(m){window.local_obj.showSource(m('app-share-title'),m('app-share-content'),m('app-share-icon'),m('app-share-url'));})(function(n){var e=document.querySelector('meta[name=\"'+n+'\"]');return e?e.getAttribute('content'):null;});");
						super.onPageFinished(view, url);
					}

					@Override
					public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
						// 证书错误时停止加载
						handler.cancel();
					}
				});
				WebChromeClient wvcc = new WebChromeClient() {
					@Override
					public void onReceivedTitle(WebView view, String title_web) {
						super.onReceivedTitle(view, title_web);
						// Once the first page title fills the empty title, later titles no longer
						// pass this check. So only the first received title is shown.
						if (CommonUtils.stringIsNullOrEmpty(title)) {
							title = title_web;
							tvTitle.setText(title);
						}
					}
				};
				wv.setWebChromeClient(wvcc);
				// ran_str is set to the current milliseconds, so each load sends a different
				// value. The object is serialized to JSON, DES-encrypted, URL-encoded and appended
				// as mobi.
				BaseAuth saqAuth = new BaseAuth();
				saqAuth.setToken(Config.APP_TOKEN);
				saqAuth.setUser_id(Config.APP_USERID);
				saqAuth.setAction_id(0);
				saqAuth.setRan_str(System.currentTimeMillis() + "");
				try {
					String postString = weburl + "?mobi=";
					postString += URLEncoder.encode(DES.encrypt(JSON.toJSONString(saqAuth), "DES_KEY_PLACEHOLDER"), "utf-8");
					wv.loadUrl(postString);
				} catch (Exception e) {
					e.printStackTrace();
				}
				tvShare.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// menuWindow is read when the button is clicked. By then it has already
						// been assigned a few lines below.
						menuWindow.showAtLocation((View) findViewById(R.id.login_share_text), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						transport_style.setVisibility(View.VISIBLE);
					}
				});
				wxApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", true);
				wxApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
				menuWindow = new SelectPopupWindow(BlogWebView.this, itemsOnClick, onTouchListener);
				// The Tencent instance is created at most once for each activity.
				if (mTencent == null) {
					mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", BlogWebView.this);
				}
				menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						transport_style.setVisibility(View.GONE);
					}
				});
			}
		}

	}

	private ImageView transport_style;
	private TextView tvShare;
	private IWXAPI wxApi;

	/**
	 * These fields are volatile because showSource is called on the WebView's JavaScript thread,
	 * while the main thread and the share worker thread read them.
	 */
	private volatile String share_title;
	private volatile String share_content;
	private volatile String share_icon;
	private volatile String share_url;

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			// Falls back to the page title again in case neither the page nor onResume supplied a
			// share title.
			if (CommonUtils.stringIsNullOrEmpty(share_title)) {
				share_title = title;
			}
			switch (v.getId()) {
			// 邀请微信好友
			case R.id.note_invite_weixin:
				// wechatShare(0) sends to a WeChat chat, and any other value sends to the
				// timeline.
				wechatShare(0);
				transport_style.setVisibility(View.GONE);
				break;
			// 邀请朋友圈好友
			case R.id.note_invite_friends:
				wechatShare(1);
				transport_style.setVisibility(View.GONE);
				break;
			// qq
			case R.id.note_invite_qq:
				final Bundle params = new Bundle();
				params.putString("title", share_title);
				params.putString("targetUrl", share_url);
				params.putString("summary", share_content);
				params.putString("imageUrl", share_icon);
				doShareToQQ(params);
				transport_style.setVisibility(View.GONE);
				break;
			// 取消
			case R.id.note_invite_cancel:
				menuWindow.dismiss();
				transport_style.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

	};
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View mMenuView, MotionEvent event) {
			// A release above the top of the button group dismisses the menu. For example, with
			// the group top at 600, a release at y 200 closes it. The listener always returns
			// true, so it consumes every touch.
			int height = mMenuView.findViewById(R.id.ll_share_buttom_group).getTop();
			int y = (int) event.getY();
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (y < height) {
					menuWindow.dismiss();
					transport_style.setVisibility(View.GONE);
				}
			}
			return true;
		}
	};

	class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String title, String des, String icon, String url) {
			LogUtil.d("HTML", title + des + icon + url);
			if (!CommonUtils.stringIsNullOrEmpty(title)) {
				share_title = title;
			}
			if (!CommonUtils.stringIsNullOrEmpty(des)) {
				share_content = des;
			}
			if (!CommonUtils.stringIsNullOrEmpty(icon)) {
				share_icon = icon;
			}
			if (!CommonUtils.stringIsNullOrEmpty(url)) {
				share_url = url;
			}
		}
	}

	String weburl;
	String title;
	SelectPopupWindow menuWindow;

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs before the page finishes loading, so these fallbacks apply first and
		// showSource later replaces them. share_content becomes a single space, and share_url
		// becomes the base URL without mobi.
		if (CommonUtils.stringIsNullOrEmpty(share_title)) {
			share_title = title;
		}
		if (CommonUtils.stringIsNullOrEmpty(share_content)) {
			share_content = " ";
		}
		if (CommonUtils.stringIsNullOrEmpty(share_url)) {
			share_url = weburl;
		}
		if (CommonUtils.stringIsNullOrEmpty(share_icon) && Config.DOC_PERSON != null) {
			share_icon = Config.DOC_PERSON.logo;
		}
	}

	private void wechatShare(final int flag) {
		// This runs off the main thread because the icon is downloaded over the network.
		HandleThreadManager.getSubThreadHandler().post(new Runnable() {

			@Override
			public void run() {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = share_url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = share_title;
				msg.description = share_content;
				Bitmap thumb = null;
				InputStream content = null;
				try {
					// If share_icon is malformed or the download fails, thumb stays null. The
					// message is then sent without a thumbnail.
					URL url = new URL(share_icon);
					content = (InputStream) url.getContent();
					thumb = BitmapFactory.decodeStream(content);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (content != null) {
						try {
							content.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (thumb != null) {
					msg.setThumbImage(thumb);
				}
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The current time in milliseconds gives each request its own transaction id.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
				wxApi.sendReq(req);
			}
		});
	}

	/**
	 * A completed QQ share shows a toast, an error shows its message, and a cancel does nothing.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object response) {
			CommonUtils.TostMessage(BlogWebView.this, "已分享");

		}

		@Override
		public void onError(UiError e) {
			CommonUtils.TostMessage(BlogWebView.this, e.errorMessage);
		}
	};
	public Tencent mTencent;

	private void doShareToQQ(final Bundle params) {
		HandleThreadManager.getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				// QQ分享要在主线程做
				if (null != mTencent)
					mTencent.shareToQQ(BlogWebView.this, params, qqShareListener);
			}

		});
	}
}
