/*
 * Shows the app's version text and can check a server for a newer release. getUpdateVerson posts a
 * JSON request carrying the stored token and user id and decodes the reply into BaseError. When a
 * newer version is reported, it loads that version's Android URL into an off-screen WebView. That
 * WebView's download listener passes the URL to the system in an ACTION_VIEW intent, so the
 * download itself happens outside this activity.
 */
package com.selnono.yisheng.ui.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.user.VersonBack;
import com.selnono.yisheng.net.bean.user.VersonCheck;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class MyAbout extends BaseActivity {
	ListView listmy;
	String mylist[];
	/**
	 * Created in onCreate and not added to any layout; it exists so that loadUrl can trigger
	 * MyWebViewDownLoadListener.
	 */
	WebView webView; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_about_ui);
		TextView txtverson = (TextView)findViewById(R.id.tv_selnono_verson);
		txtverson.setText(Config.APP_VERSION);
		// Must exist before getUpdateVerson gets a reply, since the success callback calls
		// webView.loadUrl.
		webView = new WebView(this);
		webView.setDownloadListener(new MyWebViewDownLoadListener());
	}
	
	void getUpdateVerson()
	{
		
		VersonCheck request = new VersonCheck();
		request.setToken(Config.APP_TOKEN);
		request.setUser_id(Config.APP_USERID);
		RequestParams params = new RequestParams();
		try {
			// The bean is serialized by fastjson, then escaped by CommonUtils.getEscString. If
			// encoding fails, only the stack trace is printed and the request still goes out with
			// no body set.
			params.setBodyEntity(new StringEntity(CommonUtils.getEscString(JSON.toJSONString(request))));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, 
				AppJsonCmdTransfer.getWebSite(22),
				params,true,
				new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				CommonUtils.TostMessage(MyAbout.this, "检测失败 请检查网络连接");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				
				// The reply is unescaped with getEscDecString, the counterpart of the request
				// encoding, before it is parsed.
				BaseError baseError = JSON.parseObject(CommonUtils.getEscDecString(arg0.result),
						BaseError.class);
				if (baseError.getErrcode() != 0) {
					CommonUtils.TostMessage(MyAbout.this, baseError.getErrmsg());
				} else {
					// A response string shorter than 3 characters, such as "{}" or an empty
					// string, counts as no newer version; anything longer is parsed as VersonBack.
					if(baseError.getResponse().length()<3){
						CommonUtils.TostMessage(MyAbout.this, "当前已是最新版本");
					}else{
						VersonBack ver = JSON.parseObject(baseError.getResponse(),
								VersonBack.class);
						CommonUtils.TostMessage(MyAbout.this, "检测到新版本,开始下载中");
						webView.loadUrl(ver.getAndroid_url());
						
					}
				}
			}
		});	
		
	}
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}
}
