/*
 * Opens the URL passed in the "web" extra in a WebView, shows the "title" extra, and offers
 * sharing the page to WeChat or QQ. After each page load, injected JavaScript reads four share
 * meta tags and passes them through the local_obj bridge into the share fields. onResume fills any
 * share field still empty with defaults; the bridge overwrites a field only with a non-empty
 * value. The share button opens a popup menu whose choices build a WeChat request on a sub thread
 * or a QQ bundle sent from the main thread.
 */
package com.selnono.yisheng.ui.online;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.R;
import com.selnono.yisheng.task.HandleThreadManager;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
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

public class EventWebview extends BaseActivity {
    /**
     * Read from the intent extras; onResume also uses them as the fallback share title and URL.
     */
    String weburl;
    String title;
    SelectPopupWindow menuWindow;
    private TextView tvShare;
    private ImageView transport_style;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_webview);
        final WebView web = (WebView) findViewById(R.id.webview);
        TextView tvTitle = (TextView) findViewById(R.id.login_title_text);
        tvShare = (TextView) findViewById(R.id.login_share_text);
        transport_style = (ImageView) findViewById(R.id.transport_style);
        Bundle bundle = this.getIntent().getExtras();
        // Without extras nothing is set up: no page, no client, no share menu.
        if (bundle != null) {
            WebSettings settings = web.getSettings();
            settings.setJavaScriptEnabled(true);
            // The bridge is registered only on API 17 and later, where @JavascriptInterface
            // methods are exposed; on older devices showSource never runs and the onResume
            // defaults remain.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                web.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
            }
            weburl = bundle.getString("web");
            // Without a "web" extra the method returns after enabling JavaScript, before the
            // client, the share button listener and the menu are set up.
            if (weburl != null) {
                title = bundle.getString("title");
                if (!CommonUtils.stringIsNullOrEmpty(title))
                    tvTitle.setText(title);
                tvShare.setVisibility(View.VISIBLE);

            } else
                return;
            WebViewClient webViewClient = new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Hand the page's share meta tags to the local_obj bridge
                    view.loadUrl("javascript:(function(m){window.local_obj.showSource("
                            + "m('app-share-title'),"
                            + "m('app-share-content'),"
                            + "m('app-share-icon'),"
                            + "m('app-share-url'));})(function(n){var e=document.querySelector('meta[name=\"'+n+'\"]');return e?e.getAttribute('content'):null;});");
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedSslError(WebView view,
                                               SslErrorHandler handler, SslError error) {
                    // Any SSL error cancels the load, so pages with certificate problems are not
                    // shown.
                    handler.cancel();
                }

            };
            web.setWebViewClient(webViewClient);
            web.loadUrl(weburl);
            tvShare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The view in transport_style is shown with the menu and hidden again by the
                    // dismiss listener set below.
                    menuWindow.showAtLocation(
                            (View) EventWebview.this.findViewById(R.id.login_share_text),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    transport_style.setVisibility(View.VISIBLE);

                }
            });
            // The WeChat API must be registered with the app id before wechatShare sends a
            // request.
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
            menuWindow = new SelectPopupWindow(this, itemsOnClick, onTouchListener);
            // The Tencent instance is created once per activity and reused for every QQ share.
            if (mTencent == null) {
                mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                        this);
            }
            menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    transport_style.setVisibility(View.GONE);
                }
            });

        }
    }

    /**
     * WebView calls these methods from JavaScript on its own background thread, not the main
     * thread.
     */
    class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String title, String des, String icon, String url) {
            LogUtil.d("HTML", title + des + icon + url);
            // Only non-empty values overwrite, so defaults set in onResume stay for any tag the
            // page lacks.
            if (!CommonUtils.stringIsNullOrEmpty(title))
                share_title = title;
            if (!CommonUtils.stringIsNullOrEmpty(des))
                share_content = des;
            if (!CommonUtils.stringIsNullOrEmpty(icon))
                share_icon = icon;
            if (!CommonUtils.stringIsNullOrEmpty(url))
                share_url = url;
        }
    }

    /**
     * flag 0 sends to a WeChat chat; any other value posts to the timeline.
     */
    private void wechatShare(final int flag) {
        // The work runs on a sub thread because it downloads the icon over the network.
        HandleThreadManager.getSubThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = share_url;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = share_title;
                msg.description = share_content;
                Bitmap bmp = null;
                // If the icon can't be fetched or decoded, the message is still sent, only without
                // a thumbnail.
                try {
                    URL url = new URL(share_icon);
                    InputStream in = (InputStream) url.getContent();
                    try {
                        bmp = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bmp != null)
                    msg.setThumbImage(bmp);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the request's transaction string.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                wxApi.sendReq(req);
            }
        });
    }

    private void doShareToQQ(final Bundle params) {
        // The QQ share call is posted to the main handler, so it runs on the UI thread even if
        // this is called from elsewhere.
        HandleThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mTencent != null)
                    mTencent.shareToQQ(EventWebview.this, params, qqShareListener);
            }
        });
    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dismissing first also fires the dismiss listener, which hides transport_style.
            menuWindow.dismiss();
            Bundle params;
            switch (v.getId()) {
                case R.id.note_invite_weixin:
                    wechatShare(0);
                    transport_style.setVisibility(View.GONE);
                    break;
                case R.id.note_invite_friends:
                    wechatShare(1);
                    transport_style.setVisibility(View.GONE);
                    break;
                case R.id.note_invite_qq:
                    // The QQ bundle uses the same four share fields as the WeChat message: title,
                    // target URL, summary and image URL.
                    params = new Bundle();
                    params.putString("title", share_title);
                    params.putString("targetUrl", share_url);
                    params.putString("summary", share_content);
                    params.putString("imageUrl", share_icon);
                    doShareToQQ(params);
                    transport_style.setVisibility(View.GONE);
                    break;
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
            // A touch released above the top edge of the button group counts as outside the
            // buttons and closes the menu.
            int height = mMenuView.findViewById(R.id.ll_share_buttom_group).getTop();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (y < height) {
                    menuWindow.dismiss();
                    transport_style.setVisibility(View.GONE);
                }
            }
            // Returning true consumes every touch on the menu view, whether or not it closed the
            // menu.
            return true;
        }
    };
    /**
     * Results are shown as toasts; a cancelled share shows nothing.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(Object response) {
            CommonUtils.TostMessage(EventWebview.this, "已分享");
        }

        @Override
        public void onError(UiError e) {
            CommonUtils.TostMessage(EventWebview.this, e.errorMessage);
        }

    };
    // 微信分享相关的变量
    private IWXAPI wxApi;
    /**
     * volatile, because the bridge thread writes these and the WeChat sub thread reads them.
     */
    private volatile String share_title, share_url, share_content, share_icon;
    public Tencent mTencent;

    @Override
    protected void onResume() {
        super.onResume();
        // Defaults fill only empty fields: page title, a single space for content, the page URL
        // and the logo in Config.DOC_PERSON. Values already set by the bridge survive later
        // resumes.
        if (CommonUtils.stringIsNullOrEmpty(share_title))
            share_title = title;
        if (CommonUtils.stringIsNullOrEmpty(share_content))
            share_content = " ";
        if (CommonUtils.stringIsNullOrEmpty(share_url))
            share_url = weburl;
        if (CommonUtils.stringIsNullOrEmpty(share_icon))
            share_icon = Config.DOC_PERSON.logo;
    }
}
