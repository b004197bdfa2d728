/*
 * Shows the installed app version and asks the server whether a newer one exists each time the
 * screen resumes. getUpdateVerson posts an escaped JSON VersonCheck to endpoint 22. Its callback
 * updates the label and sets haveNewVer when the response carries a version_number. Tapping the
 * version row then opens AlertDialog with request code 11, and an OK result starts
 * NotificationDownloadService to fetch the package. GiveEvaluate opens the app's store page.
 */
package com.selnono.yisheng.ui.my.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
import com.selnono.yisheng.net.bean.user.VersonCheck;
import com.selnono.yisheng.services.NotificationDownloadService;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.utils.CommonUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class MyAbout extends BaseActivity {
	String[] mylist;
	ListView listmy;
	WebView webView;
	private TextView versionMsg;
	/**
	 * Only ever set to true, so once a newer version is reported it stays flagged for the life of
	 * the activity.
	 */
	private boolean haveNewVer=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_about_ui);
		TextView txtverson = (TextView) findViewById(R.id.tv_selnono_verson);
		txtverson.setText(Config.APP_VERSION);
		RelativeLayout UpdateVerson= (RelativeLayout) findViewById(R.id.rl_version_msg);
		versionMsg= (TextView) findViewById(R.id.version_msg);
		UpdateVerson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until a check has reported a newer version, taps on the row do nothing.
				if (haveNewVer) {
					Intent intent = new Intent(MyAbout.this, AlertDialog.class);
					intent.putExtra("cancel", true);
					intent.putExtra("titleIsCancel", false);
					intent.putExtra("msg", "");
					intent.putExtra("title", "发现新版本");
					intent.putExtra("OK", "立即更新");
					intent.putExtra("CANCEL", "下次再说");
					// Request code 11 is matched in onActivityResult to start the download.
					MyAbout.this.startActivityForResult(intent, 11);
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Running on every resume means the check repeats after returning from the dialog or from
		// the background.
		getUpdateVerson();
	}

	public void GiveEvaluate(View view) {
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	void getUpdateVerson()
	{
		VersonCheck request = new VersonCheck();
		request.setToken(Config.APP_TOKEN);
		request.setUser_id(Config.APP_USERID);
		request.setApp_version(Config.APP_VERSION);
		request.setAndroid_version(Build.VERSION.RELEASE);

		RequestParams params = new RequestParams();
		try {
			// The JSON is escaped by getEscString before it is wrapped. If StringEntity throws,
			// the exception is only printed and the request is still sent with no body.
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
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// The reply is unescaped with getEscDecString, which mirrors the request
						// encoding, and is then parsed as BaseError. A nonzero errcode shows the
						// server's own message.
						BaseError baseError = JSON.parseObject(CommonUtils.getEscDecString(responseInfo.result), BaseError.class);
						if (baseError.getErrcode() != 0) {
							CommonUtils.TostMessage(MyAbout.this, baseError.getErrmsg());
						} else {
							// When checkNetString rejects the response payload, the app is
							// reported as up to date.
							if(!CommonUtils.checkNetString(baseError.getResponse()))
							{
								versionMsg.setText("已是最新版本");
							}else{
								JSONObject verJson=JSONObject.parseObject(baseError.getResponse());
								// Without a version_number key, the label is left as it was and
								// haveNewVer is not set.
								if(verJson.containsKey("version_number")){
									haveNewVer=true;
									String ver=verJson.getString("version_number");
									versionMsg.setText("可更新至 "+ver+"版本");
									versionMsg.setTextColor(getResources().getColor(R.color.login_top_blue));
								}
							}
						}
					}
				});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 11) {
			Intent service = new Intent(this,NotificationDownloadService.class);
			// The notification id 100 and the fixed download URL are handed to the service, which
			// does the download.
			service.putExtra("id", 100);
			service.putExtra("url", "http://www.app.example/app.apk");
			startService(service);
		}
	}
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			// Any download a WebView with this listener starts is passed to whichever app handles
			// viewing that URL.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
}
