/*
 * Lets the user change their password. On submit, three fields are checked; then both the old and
 * the new password are passed through CommonUtils.get_crypt and sent with the stored user id and
 * token. A progress dialog covers the request, and either callback dismisses it. The activity
 * closes only when the server replies with error code 0.
 */
package com.selnono.yisheng.ui.my;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.R;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.user.UserModifyPwd;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class MyAccountPwd extends BaseActivity {
	/**
	 * Created once in onCreate and reused for each submit; both of ResetPwd's callbacks dismiss
	 * it.
	 */
	private ProgressDialog progDialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_pwdmodity);
		progDialog = new ProgressDialog(this);
		final EditText edoldpwd = (EditText)findViewById(R.id.pwd_oldpwd);
		final EditText ednewpwd= (EditText)findViewById(R.id.pwd_userpwd);
		final EditText ednewpwdal= (EditText)findViewById(R.id.pwd_reuserpwd);

		TextView tvsubmit = (TextView)findViewById(R.id.my_editpwd_ok);
		tvsubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String oldpwd = edoldpwd.getText().toString();
				// Checks run in the order old, new, repeat, and the first empty field stops the
				// submit with the same empty-password toast.
				if(CommonUtils.stringIsNullOrEmpty(oldpwd)){
					CommonUtils.TostMessage(MyAccountPwd.this, "密码不能为空");
					return;
				}else{
					String newpwd = ednewpwd.getText().toString();
					if(CommonUtils.stringIsNullOrEmpty(newpwd)){
						CommonUtils.TostMessage(MyAccountPwd.this, "密码不能为空");
						return;
					}else{
						String renewpwd = ednewpwdal.getText().toString();
						if(CommonUtils.stringIsNullOrEmpty(renewpwd))
						{
							CommonUtils.TostMessage(MyAccountPwd.this, "密码不能为空");
							return;
						}
						else if(!renewpwd.equals(newpwd)){
							CommonUtils.TostMessage(MyAccountPwd.this, "两次密码不一致");
							return;
						}
						else{
							
							// The request carries the get_crypt results, not the typed text.
							String mdentypwd=CommonUtils.get_crypt(oldpwd);
							String mdnewpwd=CommonUtils.get_crypt(renewpwd);
							// The request is started before the dialog is shown; the same
							// progDialog is later dismissed by whichever callback runs.
							ResetPwd(mdentypwd,mdnewpwd);
							progDialog.setMessage("修改中 请等待");
							progDialog.show();							
						}
					}
				}
				
			}
		});
		
	}
	/**
	 * Takes already encrypted passwords: src_pass is the old one and des_pass the new one.
	 */
	void ResetPwd(String src_pass,String des_pass){
		UserModifyPwd request = new UserModifyPwd();
		request.setUser_id(Config.APP_USERID);
		request.setToken(Config.APP_TOKEN);
		request.setSrc_pass(src_pass);
		request.setDes_pass(des_pass);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(CommonUtils.getEscString(JSON.toJSONString(request))));
	  	} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, 
				AppJsonCmdTransfer.getWebSite(11),
				params,true,
				new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				progDialog.dismiss();
				CommonUtils.TostMessage(MyAccountPwd.this, "修改密码失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Logs the raw, still-escaped reply before it is decoded.
				LogUtil.i("logout", arg0.result);
				progDialog.dismiss();
				BaseError baseError = JSON.parseObject(CommonUtils.getEscDecString(arg0.result),
						BaseError.class);
				// A nonzero errcode shows the server's errmsg and leaves the form open for another
				// try; zero shows success and finishes.
				if (baseError.getErrcode() != 0) {
					CommonUtils.TostMessage(MyAccountPwd.this, baseError.getErrmsg());
				}else{
					CommonUtils.TostMessage(MyAccountPwd.this, "修改密码成功");
					finish();
				}
				
			}
		});	
	
		
		
	}

}
