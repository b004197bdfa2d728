/*
 * Offers one button that either launches the companion client app, if it is installed, or asks the
 * server for the download and then hands the download to NotificationDownloadService. A click on
 * the button disables it and sends the token and user id on an AppJsonNetComThread with command
 * index 49. The thread reports back through the handler field: code 0 means a network failure and
 * code 19 carries the server reply.
 */
package com.selnono.yisheng.ui.my;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.BaseGet;
import com.selnono.yisheng.services.NotificationDownloadService;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;

public class DownloadClientApp extends BaseActivity {

	private Button btn_download;
	
	/**
	 * Holds the latest request thread, because the handler reads the reply string from it.
	 */
	private AppJsonNetComThread netComThread;
	
	/**
	 * Bound to the looper of the thread that builds the activity, which is the UI thread, so
	 * replies from the network thread can safely change btn_download.
	 */
	Handler handler = new Handler(Looper.myLooper()){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				CommonUtils.TostMessage(DownloadClientApp.this, "下载失败 请检查网络连接");
				btn_download.setBackgroundResource(R.drawable.bg_ibtn_select_shape);
				btn_download.setEnabled(true);
			}
			else if(msg.what == 19){ //下载APK
				BaseError error = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
				// A nonzero errcode counts as a refusal, and the button is restored so the user
				// can try again.
				if(error.getErrcode() != 0){					
					CommonUtils.TostMessage(DownloadClientApp.this, "下载失败:" + error.getErrmsg());
					btn_download.setBackgroundResource(R.drawable.bg_ibtn_select_shape);
					btn_download.setEnabled(true);
				}
				else{
					CommonUtils.TostMessage(DownloadClientApp.this, "已开始下载，可点击通知栏查看进度");
					// With errcode 0 the APK download goes to the service with notification id 101
					// and a fixed URL, and the button stays disabled.
					Intent service = new Intent(DownloadClientApp.this, NotificationDownloadService.class);
					service.putExtra("id", 101);
					service.putExtra("url", "https://www.download.example/client.apk");
					startService(service);
				}
				
			}
		}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_download_client_app);
		btn_download = (Button)findViewById(R.id.btn_download_appcli);
		btn_download.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The button is greyed and disabled before the request, so a second tap cannot
				// start a parallel request while this one is pending.
				if(!CommonUtils.CheckPackInstall(DownloadClientApp.this, "com.selnono.client")){
					btn_download.setBackgroundResource(R.drawable.bg_ibtn_shape_gray);
					btn_download.setTextColor(getResources().getColor(R.color.gray_txt));
					btn_download.setEnabled(false);
					
					BaseGet baseget = new BaseGet();
					baseget.setToken(Config.APP_TOKEN);
					baseget.setUser_id(Config.APP_USERID);
					PostMsg(baseget);
				}
				else{
					// Starts the installed app's entry activity by explicit component, and
					// FLAG_ACTIVITY_NEW_TASK puts it in its own task.
					Intent intent = new Intent();
					ComponentName comp = new ComponentName("com.selnono.client",
							"com.selnono.client.ui.StartActivity");
					intent.setComponent(comp);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
					
			}
			
		});
	}
	
	/**
	 * A new thread is built for each request because a Java Thread can be started only once, and
	 * the command index is set before start.
	 */
	private void PostMsg(BaseGet baseget){
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(49);
		
		netComThread.SetJsonStr(JSON.toJSONString(baseget));
		netComThread.start();
	}
	
}
