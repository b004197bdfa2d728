/*
 * Builds the account settings screen from two fixed three-item lists and a logout button. Each
 * list's click handler maps the row position to an action, so the position checks must stay in
 * step with the String arrays given to more_setting_adapter. Logout marks the app for first login,
 * fires a logout request, returns RESULT_OK to the caller and finishes at once without waiting for
 * the server. The request's callbacks only log the reply.
 */
package com.selnono.yisheng.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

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
import com.selnono.yisheng.adapter.more_setting_adapter;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.LoginOut;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.ChatActivity;
import com.selnono.yisheng.utils.CommonUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class MyAccount extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_count_setting);

		ListView listmy = (ListView) findViewById(R.id.list_my);
		// Rows in order: store rating (0), do-not-disturb settings (1) and feedback chat (2).
		more_setting_adapter myadpter = new more_setting_adapter(this,
				new String[] { "给麦豆随访好评", "免打扰设置", "反馈意见" }, false);
		listmy.setAdapter(myadpter);
		listmy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					Uri uri = Uri.parse("market://details?id="
							+ getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}else if(position==1){
					Intent intent = new Intent(MyAccount.this,MyMoreAccount_Free.class);
					startActivity(intent);
				}
				else if(position==2){
					Intent intent = new Intent(MyAccount.this, ChatActivity.class);
					// Feedback opens a chat with the doctor's xiaomai_id. If DOC_PERSON is null or
					// that id is empty, it falls back to the fixed id "selnono_10001".
					if(Config.DOC_PERSON!=null&&!CommonUtils.stringIsNullOrEmpty(Config.DOC_PERSON.xiaomai_id)){
						intent.putExtra("userId", Config.DOC_PERSON.xiaomai_id);
					 	}else{
					 		intent.putExtra("userId", "selnono_10001");
					 	}
					startActivity(intent);
				}
			}
		});

		ListView listmy2 = (ListView) findViewById(R.id.list_my2);
		// Rows in order: password change (0), help center (1) and about (2), matching the branches
		// below.
		more_setting_adapter my2adpter = new more_setting_adapter(this,
				new String[] { "密码修改", "帮助中心", "关于" }, false);
		listmy2.setAdapter(my2adpter);
		listmy2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					Intent itpwd = new Intent(MyAccount.this,MyAccountPwd.class);
					startActivity(itpwd);
				}
				else if(position==1){
					Intent itgo = new Intent(MyAccount.this,MyHelpCenterWebView.class);
					startActivity(itgo);
				}
				else if(position==2){
					Intent itgo = new Intent(MyAccount.this,MyAbout.class);
					startActivity(itgo);
				}
			}
		});
		Button btnout = (Button)findViewById(R.id.btnloginout);
		btnout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is set before the request is sent, so it is in place whatever the
				// logout request's outcome.
				MDApplication.getInstance().setFirtLogin(true);
				loginout();
				// RESULT_OK tells the starting activity that logout happened, even though the
				// request may still be in flight.
				MyAccount.this.setResult(Activity.RESULT_OK);
				MyAccount.this.finish();
			}
		});
		
	}
	
	/**
	 * Reads Config.DOC_PERSON.mobile directly, so DOC_PERSON must be non-null here, unlike the
	 * feedback branch, which checks it. Sends the name, user id and token to the logout endpoint.
	 */
	void loginout(){
		LoginOut request = new LoginOut();
		request.setName(Config.DOC_PERSON.mobile);
		request.setUser_id(Config.APP_USERID);
		request.setToken(Config.APP_TOKEN);
		RequestParams params = new RequestParams();
		try {
									// Uses the same encoding as the other requests: fastjson
									// output escaped by getEscString. If encoding fails, the body
									// stays unset.
									params.setBodyEntity(new StringEntity(CommonUtils.getEscString(JSON.toJSONString(request))));
							} catch (UnsupportedEncodingException e) {
															e.printStackTrace();
									}

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, 
				AppJsonCmdTransfer.getWebSite(7),
				params,true,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}
			// Nothing is shown on failure; the caller has already called finish.
			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Only logs the decoded reply; the result changes no state.
				LogUtil.i("logout", CommonUtils.getEscDecString(arg0.result));
			}
		});	
	}
}
