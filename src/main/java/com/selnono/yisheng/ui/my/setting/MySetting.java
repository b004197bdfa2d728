/*
 * A settings menu in which each row starts a sub-screen. The service and new-client rows open only
 * when Config.DOC_PERSON.auth_status is 1; otherwise toSignEdit shows a confirmation dialog.
 * Request codes tie each launch to onActivityResult: code 123 turns an accepted dialog into
 * opening MySignEdit, and code 1 passes an account-safety result back to this screen's caller.
 * Logout sends the logout request in the background and closes the screen with RESULT_OK at once.
 */
package com.selnono.yisheng.ui.my.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.LoginOut;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.my.updateinfo.MySignEdit;
import com.selnono.yisheng.ui.online.outpatient.MyOutCall;
import com.selnono.yisheng.ui.patconsult.PatConsultSetting;
import com.selnono.yisheng.utils.CommonUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class MySetting extends BaseActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_count_setting);
		RelativeLayout newMessageSetting =(RelativeLayout) findViewById(R.id.rl_new_message);
		newMessageSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySetting.this,MyMoreAccount_Free.class);
				startActivity(intent);
			}
		});
		
		RelativeLayout serviceSetting =(RelativeLayout) findViewById(R.id.rl_service_setting);
		serviceSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any auth_status other than 1, including 0, goes to the certification prompt
				// instead of the service settings.
				if(Config.DOC_PERSON.auth_status != 1){
					toSignEdit();
				}else{
					Intent intent = new Intent(MySetting.this,PatConsultSetting.class);
					startActivity(intent);
				}
			}
		});
		
		RelativeLayout newclientSetting =(RelativeLayout) findViewById(R.id.rl_newclient_notice);
		newclientSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Config.DOC_PERSON.auth_status != 1){
					toSignEdit();
				}else{
					Intent intent = new Intent(MySetting.this,NewclientNoticeSetting.class);
					startActivity(intent);
				}
			}
		});
		
		RelativeLayout outCal =(RelativeLayout) findViewById(R.id.rl_out_call);
		outCal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MySetting.this,MyOutCall.class);
				startActivity(intent);
			}
		});
		
		RelativeLayout AccountSafe =(RelativeLayout) findViewById(R.id.rl_account_safe);
		AccountSafe.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itgo = new Intent(MySetting.this,MyAccountSafe.class);
				// Request code 1 is matched in onActivityResult. A RESULT_OK from account safety
				// makes this screen return ChangeTel=true to its own caller and close.
				startActivityForResult(itgo,1);
			}
		});
		RelativeLayout myAbout =(RelativeLayout) findViewById(R.id.rl_about_selnono);
		myAbout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itgo = new Intent(MySetting.this,MyAbout.class);
				startActivity(itgo);
			}
		});
		RelativeLayout LoginOut =(RelativeLayout) findViewById(R.id.rl_login_out);
		LoginOut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request from loginout is asynchronous and this activity finishes right away,
				// so the server's reply is only ever logged and never changes what happens here.
				MDApplication.getInstance().setFirtLogin(true);
				loginout();
				setResult(RESULT_OK);
				finish();
			}
		});
	} 
	
	
	/**
	 * 立刻进行实名医生认证
	 */
	public void toSignEdit(){
		// The cancel and titleIsCancel extras are read by AlertDialog. Request code 123 makes sure
		// that only a RESULT_OK from this dialog opens MySignEdit.
		Intent intent = new Intent(this,AlertDialog.class);
		intent.putExtra("cancel", true);
		intent.putExtra("titleIsCancel", true);
		intent.putExtra("msg", "您是未认证医生，请进行实名医师认证");
		startActivityForResult(intent, 123);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored for both request codes, so a cancelled dialog
		// or account screen leaves this screen open.
		if(RESULT_OK == resultCode){
			if(requestCode == 1) {
				Intent intent=new Intent();
				intent.putExtra("ChangeTel", true);
				setResult(RESULT_OK,intent);
				finish();
			}else if(requestCode == 123){
					Intent intent = new Intent(MySetting.this,MySignEdit.class);
					startActivity(intent);
			}
		}
	}
	
	/**
	 * Builds a LoginOut body from the doctor's mobile, Config.APP_USERID and Config.APP_TOKEN. It
	 * serializes the body with fastjson, escapes it with CommonUtils.getEscString and POSTs it to
	 * the address from AppJsonCmdTransfer.getWebSite(7).
	 */
	void loginout(){
		LoginOut request = new LoginOut();
		request.setName(Config.DOC_PERSON.mobile);
		request.setUser_id(Config.APP_USERID);
		request.setToken(Config.APP_TOKEN);
		RequestParams params = new RequestParams();
		try {
			// If building the StringEntity throws, the stack trace is printed and the POST still
			// goes out with no body set.
			params.setBodyEntity(new StringEntity(CommonUtils.getEscString(JSON.toJSONString(request))));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(7), params, true,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					// Failures and progress callbacks are empty, so a failed logout is silent.
					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// The response arrives escaped and is decoded with getEscDecString before
						// logging.
						LogUtil.i("logout", CommonUtils.getEscDecString(arg0.result));
					}
				});
	}
}
