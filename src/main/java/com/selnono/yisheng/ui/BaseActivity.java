/*
 * Base screen that every subclass inherits. It closes itself when the offline broadcast arrives
 * and forwards resume and pause to the chat SDK and analytics. On resume it caches the display
 * size and refills the static session token and doctor profile from the application when either is
 * missing. On stop it records whether the app is still in the foreground. Subclasses must call the
 * super lifecycle methods, because registration in onCreate is paired with unregistration in
 * onDestroy.
 */
package com.selnono.yisheng.ui;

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

public class BaseActivity extends SwipeActivity {
	//离线的广播接收器
		OffLineBroadcastReceiver offLineReceiver;
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册下线广播        
        offLineReceiver=new OffLineBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(
				MainActivity.OFFLINMESSAGE);
		// Every open BaseActivity subclass listens for MainActivity.OFFLINMESSAGE, so a single
		// broadcast finishes all of them.
		registerReceiver(offLineReceiver, intentFilter);
    }
	 protected void onResume() {
			super.onResume();
			EMChatManager.getInstance().activityResumed();
			MobclickAgent.onResume(this);
			// The width and height are read only once, while the cached width is still 0.
			if(Config.APP_SCREN_WIDTH == 0){
				Config.APP_SCREN_WIDTH=getWindow().getWindowManager().getDefaultDisplay().getWidth();
				Config.APP_SCREN_HEIGHT=getWindow().getWindowManager().getDefaultDisplay().getHeight();
			}	
			
			    ///保证不断重新获取 
		    	if(Config.DOC_PERSON == null || CommonUtils.stringIsNullOrEmpty(Config.APP_TOKEN))
		        {
		        	 Config.APP_TOKEN = MDApplication.getInstance().getToken();	
				  	
		              String docperson = MDApplication.getInstance().getDocPersonString();
		              // When no profile string is stored, only the token is refreshed, and the
		              // user id and logo keep their old values.
		              if(docperson!=null){
		             	 Config.DOC_PERSON= JSON.parseObject(docperson, DocPerson.class);
		             	 Config.APP_USERID = Config.DOC_PERSON.user_id;
		             	 Config.APP_LOGO_PATH =Config.DOC_PERSON.logo;
		             	 // The main screen reloads its data with the restored profile if it
		             	 // exists.
		             	 if(MainActivity.activityInstance != null)
		         			MainActivity.activityInstance.InitData();
		              }	      
		        }
		}
	    protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
	  protected void onStop() {
			super.onStop();
			// Because this is evaluated in onStop, the flag stays true when another screen of this
			// app has taken the foreground.
			Config.IsAppOnForeground = isAppOnForeground();
		}
	  protected void onDestroy() {
		  super.onDestroy();
		  unregisterReceiver(offLineReceiver);
		 
	  }
	 /**
		 * 退出当前界面
		 * 
		 * @param view
		 */
		public void TitleGoBack(View view) {
			// Takes a View so it can be bound from a layout's onClick attribute; the view itself
			// is ignored.
			onBackPressed();
		}
		
		protected void hideKeyborad() {
			try {
				InputMethodManager manager = ((InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE));
				// getCurrentFocus returns null when nothing has focus, and the caught
				// NullPointerException then makes this a no-op.
				if (manager != null)
					manager.hideSoftInputFromWindow(this.getCurrentFocus()
							.getWindowToken(), 0);
			} catch (NullPointerException ex) {

			}
		}
 public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null process list is treated as being in the background.
        if (appProcesses == null)
            return false;

        // Only the process whose name equals the package name counts, and it must have foreground
        // importance.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }
 private class OffLineBroadcastReceiver extends BroadcastReceiver{
	   @Override
	   public void onReceive(Context context, Intent intent) {
		    // The intent's contents are ignored; any matching broadcast closes the screen.
		    finish();
	   }
 }
	
}
