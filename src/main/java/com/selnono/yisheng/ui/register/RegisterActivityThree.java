/*
 * Runs the last registration screen. It collects a real name, a password and an optional invite
 * code, sends them with the phone and vtype passed in from the previous screen, and then logs in
 * automatically. The click listener starts a network thread with command index 2. The handler
 * branches on msg.what: 3 checks the registration reply and starts a login thread with command 0,
 * 1 handles the login reply, and 0 reports a failure. netComThread is replaced for each request,
 * and the handler reads its reply from whichever thread is current. A successful login stores the
 * session in Config and MDApplication and opens MainActivity, while a failed login sends the user
 * to the login page.
 */
package com.selnono.yisheng.ui.register;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.MainActivity;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.AppJsonParse;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.user.UserLoginBack;
import com.selnono.yisheng.ui.LoginActivityNew;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.UUID;

public class RegisterActivityThree extends Activity {
	private String phone;
	private String verifycode;
	
	private EditText mRegister_name;
	private EditText mRegister_pwd;
	private EditText mRegister_asknum;
	private Button mBtnlogin;
	
	private CustomProgressDialog progDialog = null;
	
	protected String name;
	protected String password;
	protected String inviteNum;
	
	protected AppJsonNetComThread netComThread;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.register_complete_ui);
		progDialog = new CustomProgressDialog(RegisterActivityThree.this);
		progDialog.setCancelable(true);
		
		Bundle extras = getIntent().getExtras();
		// Without extras the views are never looked up and the button gets no listener, so the
		// screen cannot submit anything.
		if (extras != null) {
            phone = extras.getString("PHONE");
            // The VTYPE extra is later passed to Integer.parseInt, so a missing or non-numeric
            // value throws on click.
            verifycode = extras.getString("VTYPE");
		
			mRegister_name = (EditText) findViewById(R.id.register_conplete_name);
			mRegister_pwd = (EditText) findViewById(R.id.register_conplete_pwd);
			mRegister_asknum = (EditText) findViewById(R.id.register_conplete_asknum);
			mBtnlogin = (Button) findViewById(R.id.register_conplete_btnlogin);
	        mBtnlogin.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					name = mRegister_name.getText().toString();
					if (CommonUtils.stringIsNullOrEmpty(name)){
						CommonUtils.TostMessage(RegisterActivityThree.this, "请输入您的真实姓名");
						return;
					}
					if (!CommonUtils.isChineseName(name)){
						CommonUtils.TostMessage(RegisterActivityThree.this, "请正确输入中文名");
						return;
					}
					
					String ss = mRegister_pwd.getText().toString();
					if (CommonUtils.stringIsNullOrEmpty(ss)){
						CommonUtils.TostMessage(RegisterActivityThree.this, "请输入密码");
						return;
					} else if(ss.length() < 6){
						CommonUtils.TostMessage(RegisterActivityThree.this, "密码长度过短");
						return;
					}
					MobclickAgent.onEvent(RegisterActivityThree.this, "RegisterStep1");
					// The value from get_crypt is kept in a field because the automatic login
					// request sends it again as pwd.
					password = CommonUtils.get_crypt(ss);
					// The invite code is not checked, so an empty string is sent as is.
					inviteNum = mRegister_asknum.getText().toString();
					
					// command 2: submit registration info
					netComThread = new AppJsonNetComThread(handler);
					netComThread.setCmdIndex(2);
					ContentValues cv = new ContentValues();
					cv.put("mobile", phone);
					cv.put("vtype", Integer.parseInt(verifycode));
					cv.put("pwd", password);
					cv.put("real_name", name);
					cv.put("invite_code", inviteNum);
					// This may build and store a device id the first time; after that the cached
					// one is reused.
					cv.put("uuid", getuniqueId());
					netComThread.setContentValues(cv);
					netComThread.start();
					return;
				}
	        	
	        });
		}
	}
	/**
	 * Built with the looper of the thread that creates the activity, which is the main thread, so
	 * the branches below can show toasts and start activities.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Each request starts only after the previous reply is handled, so netComThread here
			// is the thread whose reply this message reports.
			String retn = netComThread.getRetnString();

			if (msg.what == 3) {
				BaseError be = JSON.parseObject(retn, BaseError.class);
				// Errcode 0 means registration was accepted, and the response field carries a
				// nested JSON string parsed as UserLoginBack.
				if (be.getErrcode() == 0) {
					String rr = be.getResponse();
					//start login
					UserLoginBack ulb = JSON.parseObject(rr, UserLoginBack.class);
					Config.APP_TOKEN = ulb.getToken();
					Config.APP_USERID = ulb.getUser_id();
			
				/*--------------create temp user to store temp data---------------------------*/	
					File destDir = new File(Config.APP_DIR+Config.APP_USERID);		
					if (!destDir.exists()) {
						destDir.mkdir();
					}
					ContentValues cv = new ContentValues();
					cv.put("mobile", phone);
					cv.put("pwd", password);
					// These first-login and first-notice flags go to the server and are reset to 0
					// only after the login succeeds.
					cv.put("firstlogin", MDApplication.getInstance().getFirstLoginToServer());
					cv.put("first_notice", MDApplication.getInstance().getFirstNotifyToServer());
					
					// command 0: login
					netComThread = new AppJsonNetComThread(handler);
					netComThread.setContentValues(cv);
					netComThread.setCmdIndex(0);
					netComThread.start();
					// The dialog stays up while the login runs; every later branch dismisses it.
					progDialog.show();
					LogUtil.i("reg", "msg success");
				} else {
					progDialog.dismiss();
					CommonUtils.TostMessage(RegisterActivityThree.this, be.getErrmsg());	
				}
			}else if (msg.what == 0) {
				progDialog.dismiss();
				// a failed login request goes to the login page
				if(netComThread.getCmdIndex() == 0)
					goLoginPage();
				else
					CommonUtils.TostMessage(RegisterActivityThree.this, "操作失败,请重试");
			}else if (msg.what == 1) {
				progDialog.dismiss();
				UserLoginBack loginBack = AppJsonParse.parseLoginBackJson(retn);
				// A null result means the login reply could not be parsed.
				if (loginBack == null){
					goLoginPage();
					return;
				} 
				if (loginBack.getErrcode() != 0){
					//服务器返回明确说明登录失败
					goLoginPage();
				} else {
					Config.DOC_PERSON = JSON.parseObject(loginBack.getResponse(), DocPerson.class);
					// An account with use_status 1 goes to the login page without saving any
					// session data.
					if(Config.DOC_PERSON.use_status == 1) {
						goLoginPage();
						return;	
					}
					  // 成功了，保存登录成功的信息。
					Config.APP_USERID = Config.DOC_PERSON.user_id; 
					Config.APP_TOKEN = Config.DOC_PERSON.token;
					MDApplication.getInstance().setToken(Config.APP_TOKEN);
					 //保存登录成功的信息到缓存中
					MDApplication.getInstance().setLastLoinID(Config.APP_USERID);
					MDApplication.getInstance().setUserName(Config.DOC_PERSON.mobile);
					MDApplication.getInstance().setDocPersonString(loginBack.getResponse());
					
					File destDir = new File(Config.APP_DIR+Config.APP_USERID);		
				    if (!destDir.exists()) {
					   destDir.mkdir();
				    }
				    // The flags are cleared so later logins report 0 for both.
				    MDApplication.getInstance().setFirstLoginToServer(0);
				    //设置存各个消息通知标志
				    MDApplication.getInstance().setFirstNotifyToServer(0);

				    Intent intent = new Intent(RegisterActivityThree.this, MainActivity.class);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
					// The result is RESULT_OK here and also in goLoginPage, so the caller cannot
					// tell success from failure by the result code.
					RegisterActivityThree.this.setResult(RESULT_OK);
					RegisterActivityThree.this.finish();
				}							
			} else {
				progDialog.dismiss();
			}
		}
	};
	
	void goLoginPage() {
		CommonUtils.TostMessage(RegisterActivityThree.this, "登录失败,请检查网络连接并重试");
		Intent it = new Intent(RegisterActivityThree.this, LoginActivityNew.class);
		startActivity(it);
		RegisterActivityThree.this.setResult(RESULT_OK);
		RegisterActivityThree.this.finish();
	}
	/**
	 * Returns the cached registration id if there is one. Otherwise it packs the ANDROID_ID hash
	 * into the high 64 bits and the device-id and SIM-serial hashes into the low 64 bits. The
	 * 0xffffffffL mask stops sign extension: a serial hash of -1 becomes 0x00000000FFFFFFFF
	 * instead of clearing the device-id half. Dashes are removed, which leaves 32 hex characters.
	 * Any exception, such as a null id or a denied permission, falls back to a random UUID. Only a
	 * newly made id is saved; if reading the cache itself throws, the random id is returned
	 * without being saved.
	 */
	String getuniqueId() {
		String sxq = null;
		boolean bsave = false;
		try {
			sxq= MDApplication.getInstance().getRegUUID();
			if (CommonUtils.stringIsNullOrEmpty(sxq)) {
				bsave = true;
				final TelephonyManager tm = (TelephonyManager) getBaseContext().
						getSystemService(Context.TELEPHONY_SERVICE);
				final String tmDevice, tmSerial, androidId;
				tmDevice = tm.getDeviceId();
				tmSerial = tm.getSimSerialNumber();
				androidId = Settings.Secure
						.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				UUID deviceUuid = new UUID(androidId.hashCode(),
						((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
				sxq = deviceUuid.toString();
				sxq = sxq.replaceAll("-", "");
			}
		} catch (NullPointerException e) {
			sxq = UUID.randomUUID().toString();
			sxq = sxq.replaceAll("-", "");
		} catch (Exception e) {
			sxq = UUID.randomUUID().toString();
			sxq = sxq.replaceAll("-", "");
		}
		if (bsave)
			MDApplication.getInstance().setRegUUID(sxq);
		return sxq;
	 }
	/**
	 * Does the same as the back key.
	 */
	public void TitleGoBack(View v){
		onBackPressed();
	}
}
