/*
 * Sets a new password for a phone number and verification code passed in by the caller, then signs
 * the user in from the server's reply. onCreate reads the PHONE and VTYPE extras and, only when
 * extras exist, binds the views and wires the submit button. The button checks the length,
 * encrypts the password with get_crypt, and ReSetPassWord posts an escaped JSON body through
 * HttpUtils. The callback decodes the reply and stores the returned DocPerson and token in Config
 * and the application, then either opens StepOne or finishes with RESULT_OK.
 */
package com.selnono.yisheng.ui.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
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
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.user.UerRegister;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class PassForgetActivity extends Activity {
	Button btngetrc;
	private AppJsonNetComThread netComThread;
	private CustomProgressDialog progDialog = null;
	private Button btnreg;
	private String phone;
	private String verifycode;
	TextView edphone;
	EditText edpassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_forgetpwd);
		progDialog = new CustomProgressDialog(this);
		// Cancelable, so the user can dismiss the dialog with the back key.
		progDialog.setCancelable(true);
		Bundle bundata = this.getIntent().getExtras();
		
		// Without extras no view is bound and the button gets no listener, so the screen does
		// nothing.
		if (bundata != null) {
			phone = bundata.getString("PHONE");
			// VTYPE holds the verification code as a string. It is parsed with Integer.parseInt on
			// submit, which throws NumberFormatException if the value is null or not numeric.
			verifycode = bundata.getString("VTYPE");
			edphone = (TextView) this
					.findViewById(R.id.login_forgetpwd_username);
			edpassword = (EditText) this
					.findViewById(R.id.login_forgetpwd_userpwd);
			btnreg = (Button) this.findViewById(R.id.btn_login_forgetpwd);
			edphone.setText(phone);
			btnreg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String pwd = edpassword.getText().toString().trim();
					if (CommonUtils.stringIsNullOrEmpty(pwd)) {
						CommonUtils.TostMessage(PassForgetActivity.this,
								"请输入新密码");
					} else if (pwd.length() < 6 || pwd.length() > 18) {
						CommonUtils.TostMessage(PassForgetActivity.this,
								"请输入6-18位字母数字或下划线");
					} else {
						// Only the encrypted form of the password is passed on to the request.
						String password = CommonUtils.get_crypt(pwd);
						ReSetPassWord(phone, password,
								Integer.parseInt(verifycode));
					}
				}
			});
		}
	}

	void ReSetPassWord(String id, String pwd, int vcode) {
		UerRegister request = new UerRegister();
		request.setMobile(id);
		request.setPass(pwd);
		request.setVerify_code(vcode);
		RequestParams params = new RequestParams();
		try {
			// The request JSON goes through getEscString, and the reply is decoded with
			// getEscDecString, so both directions use the same escaping helpers.
			params.setBodyEntity(new StringEntity(CommonUtils
					.getEscString(JSON.toJSONString(request))));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		// The endpoint address is taken from AppJsonCmdTransfer index 6.
		http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer
				.getWebSite(6), params, true,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CommonUtils.TostMessage(PassForgetActivity.this,
								"请求服务器失败 请检查网络连接");
						progDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						progDialog.dismiss();
						BaseError error = JSON.parseObject(
								CommonUtils.getEscDecString(arg0.result),
								BaseError.class);
						if (error.getErrcode() == 0) {
							CommonUtils.TostMessage(PassForgetActivity.this,
									"密码重设成功");
							// The password is already reset at this point. For a disabled account
							// (use_status 1) the user only sees a message and stays here, and no
							// session values are stored.
							Config.DOC_PERSON = JSON.parseObject(
									error.getResponse(), DocPerson.class);
							if (Config.DOC_PERSON.use_status == 1) {
								CommonUtils.TostMessage(
										PassForgetActivity.this,
										"当前用户已被禁用");
								return;
							} else {
								// Session values are kept in Config for this run and also saved
								// through the application instance.
								Config.APP_USERID = Config.DOC_PERSON.user_id;
								Config.APP_TOKEN = Config.DOC_PERSON.token;
								
								MDApplication.getInstance().setToken(Config.APP_TOKEN);
								
								MDApplication.getInstance().setLastLoinID(Config.APP_USERID);
								MDApplication.getInstance().setDocPersonString(
										error.getResponse());
								// A relate_file that is empty or shorter than three characters
								// sends the user to StepOne with a default sign text. Otherwise
								// the caller gets RESULT_OK with the extra OK.
								if (CommonUtils
										.stringIsNullOrEmpty(Config.DOC_PERSON.relate_file)
										|| Config.DOC_PERSON.relate_file
												.length() < 3) {
									Config.DOC_PERSON.sign = "医者仁心,我为自己代言";
									Intent itdIntent = new Intent(
											PassForgetActivity.this,
											StepOne.class);
									startActivity(itdIntent);
									finish();
								} else {
									setResult(Activity.RESULT_OK, new Intent()
											.putExtra("OK", "OK"));
									finish();
								}
							}
						} else {
							CommonUtils.TostMessage(PassForgetActivity.this,
									error.getErrmsg());
						}
					}

				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On resume both the chat manager and the analytics agent are notified; on pause only the
		// analytics agent is.
		EMChatManager.getInstance().activityResumed();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	int waittime = 60;
	boolean waitflag = true;

	/**
	 * Logs the reply for msg.what 2 and shows a network failure message for 0; any other code is
	 * ignored.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String returuString = netComThread.getRetnString();
			if (msg.what == 2) {
			    LogUtil.i("", returuString);
			} else if (msg.what == 0) {
				CommonUtils.TostMessage(PassForgetActivity.this,
						"请求服务器失败 请检查网络连接");
			}
		}
	};

	public void TitleGoBack(View view) {
		onBackPressed();
	}

}
