/*
 * Base activity for screens without swipe-back that keeps app-wide state in step with the
 * lifecycle. onCreate registers a receiver for the offline broadcast that closes the screen, and
 * onDestroy unregisters it. onResume reports to the chat and analytics services, caches the screen
 * size on first use and reloads the token and doctor profile into Config when either is missing.
 * onStop records whether the app is still in the foreground.
 */
package com.selnono.yisheng.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.MainActivity;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 不滑动基类
 */
public class BaseNoSwipeActivity extends Activity {
	
	/**
	 * Lives from onCreate to onDestroy, so the screen reacts to the offline broadcast even while
	 * paused or stopped.
	 */
	OffLineBroadcastReceiver offLineReceiver;

	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注册消息广播
		
		offLineReceiver=new OffLineBroadcastReceiver();
		IntentFilter offLineFilter=new  IntentFilter(MainActivity.OFFLINMESSAGE);
		registerReceiver(offLineReceiver, offLineFilter);
	}

	/**
	 * onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().activityResumed();
		MobclickAgent.onResume(this);
		// Screen size is measured only once, while the width is still 0; other code, such as the
		// gallery zoom, reads these shared values.
		if(Config.APP_SCREN_WIDTH==0){
			Config.APP_SCREN_WIDTH=this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
			Config.APP_SCREN_HEIGHT=this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		}
		// 重新加载token与医生信息
		if(Config.DOC_PERSON==null||CommonUtils.stringIsNullOrEmpty(Config.APP_TOKEN)){
			Config.APP_TOKEN=MDApplication.getInstance().getToken();
			String docString=MDApplication.getInstance().getDocPersonString();
			if(docString!=null){
				Config.DOC_PERSON=JSON.parseObject(docString, DocPerson.class);
				Config.APP_USERID=Config.DOC_PERSON.user_id;
				Config.APP_LOGO_PATH=Config.DOC_PERSON.logo;
				if(MainActivity.activityInstance!=null){
					MainActivity.activityInstance.InitData();
				}
				
			}
		}
		
		
	}
	
	
	/**
	 * onPause
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * onStop
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Recorded on every stop, so Config reflects whether the app went to the background.
		Config.IsAppOnForeground = isAppOnForeground();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//解除消息监听
		unregisterReceiver(offLineReceiver);
	}

	/**
	 * 返回
	 */
	public void TitleGoBack(View view) {
		onBackPressed();
	}
	
	/**
	 * 隐藏键盘
	 */
	protected void hideKeyborad(){
		try {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				// getCurrentFocus returns null when no view has focus; the catch turns that case
				// into a no-op.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		} catch (NullPointerException e) {}
	}


	/**
	 * 判断应用是否在前台
	 * 
	 * @return
	 */
	public boolean isAppOnForeground() {
		boolean flag = false;
		ActivityManager activityManager = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// Only the process named after the package counts, and only with foreground
			// importance; a null process list means not in the foreground.
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				flag = true;
				break;
			}
		}
		return flag;

	}

	
	
	private class OffLineBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			//接收下线广播
			finish();
		}
	}
	

	
}
