/*
 * First step of registration or password reset. The user enters a phone number, a
 * verification-code request is sent on a network thread, and a success reply opens
 * RegisterActivityTwo. The TEMPID extra selects the flow; it sets the screen text, is sent as the
 * request's vtype and is passed on to the next step. Results from the next step or from a
 * confirmation dialog come back through onActivityResult, which closes this screen and passes
 * results up. getuniqueId supplies a device identifier for the request and keeps it in
 * MDApplication.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.ui.LoginActivityNew;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.web.DefaultWebView;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.UUID;

public class RegisterActivityNew extends Activity {

	private EditText register_telnum;
	private Button btn_authcode;
	private TextView uitip;
	private CustomProgressDialog progDialog;
	protected AppJsonNetComThread netComThread;
	private TextView registerTitle;
	protected String phone;
	private LinearLayout layoutSelnono;
    /**
     * 1 unless the starting intent carries TEMPID; 2 switches to password-reset text and hides the
     * agreement row.
     */
    private int temp_id=1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_ui_new);
		progDialog = new CustomProgressDialog(this);
		progDialog.setCancelable(true);
		register_telnum = (EditText) findViewById(R.id.register_telnum);
		btn_authcode = (Button) findViewById(R.id.btn_auth_code);
		TextView txt_argemeet = (TextView) findViewById(R.id.selnono_agreement);//协议
		registerTitle = (TextView) findViewById(R.id.register_title_text);//标题
		uitip=(TextView) findViewById(R.id.register_ui_edittip);//提示
		layoutSelnono=(LinearLayout) findViewById(R.id.layout_selnono_agreement);
		Intent intentbase = getIntent();
		if(intentbase!=null){
			Bundle bundlebase = intentbase.getExtras();
			if(bundlebase!=null){
			   temp_id = bundlebase.getInt("TEMPID",1);
			}
		}
		if(temp_id==2){//找回密码
			registerTitle.setText("找回密码");
			uitip.setText("我们需要验证您的手机号才能重置密码");
			layoutSelnono.setVisibility(View.GONE);
		}
		txt_argemeet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent itweb = new Intent(RegisterActivityNew.this, DefaultWebView.class);
				itweb.putExtra("web",
						"http://resource.app.example/web/agreement.html");
				startActivity(itweb);
			}
		});
		btn_authcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an empty trimmed number is rejected here; any other format is left for the
				// server to judge.
				phone = register_telnum.getText().toString().trim();
				if (CommonUtils.stringIsNullOrEmpty(phone)) {
					CommonUtils.TostMessage(RegisterActivityNew.this, "请输入手机号码");
				} else {
					MobclickAgent.onEvent(RegisterActivityNew.this, "GetCode");
					netComThread = new AppJsonNetComThread(handler);
					netComThread.setCmdIndex(1);
					ContentValues cv = new ContentValues();
					cv.put("phone", phone);
					cv.put("vtype",temp_id);
					cv.put("msg_type",1);
					// Once stored in MDApplication, this value is the same on every request.
					cv.put("uuid",getuniqueId());
					netComThread.setContentValues(cv);
					netComThread.start();
					progDialog.setMessage("获取中,请等待");
					progDialog.show();
				}
			}
		});
	}

	/**
	 * Created on the activity's thread, so replies update views on the UI thread.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			// Only what 2 carries a server reply. Any other code is treated as a failed request.
			String returuString = netComThread.getRetnString();
			if (msg.what != 2) {
				progDialog.dismiss();
				CommonUtils.TostMessage(RegisterActivityNew.this, "获取失败,请检查网络");
			}
			if (msg.what == 2) {
				progDialog.dismiss();
				/* 然后判断返回结果 */
				BaseError ub = JSON.parseObject(returuString, BaseError.class);
				if (ub.getErrcode() != 0) {
					// 40101 also opens a confirmation dialog under request code 123; the server's
					// message is shown for every nonzero errcode, this one included.
					if(ub.getErrcode()==40101){//用户已存在 跳转登录界面
						Intent intent = new Intent(RegisterActivityNew.this, AlertDialog.class);
						intent.putExtra("cancel", true);
						intent.putExtra("titleIsCancel", true);
						intent.putExtra("msg", "用户名已存在，是否前往登录？");
						startActivityForResult(intent, 123);
					}
					CommonUtils.TostMessage(RegisterActivityNew.this, ub.getErrmsg());
				} else {
					Intent intent = new Intent(RegisterActivityNew.this, RegisterActivityTwo.class);
					intent.putExtra("PHONE", phone);
					intent.putExtra("TEMPID", temp_id);//传入注册类型
					// Separate request codes tell onActivityResult which flow finished: 121 for
					// reset, 122 for registration.
					if (temp_id ==2) {
						startActivityForResult(intent, 121);
					} else {
						startActivityForResult(intent, 122);
					}
					
				}
			}
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The confirmation was accepted, so the login screen opens and this one closes.
			if (requestCode == 123) {
				Intent intent=new Intent(this, LoginActivityNew.class);
				startActivity(intent);
				finish();
			} else if (requestCode == 121) {
				// The reset result is passed up only when the child returned the OK extra.
				if (data != null && data.getStringExtra("OK") != null) {// 重置密码完成
					setResult(RESULT_OK, new Intent().putExtra("OK", "OK"));
					finish();
				}
			} else if (requestCode == 122) {
				boolean isclose = false;
				if (data != null) {
					isclose = data.getBooleanExtra("CLOSE", false);
				}
				if (isclose) {// 注册完成
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	}

	public void TitleGoBack(View view) {
		onBackPressed();
	}
	/**
	 * Returns the stored id if there is one; otherwise builds a 32-hex-digit id from hashes of the
	 * Android ID, IMEI and SIM serial, or a random one if that fails, and stores it.
	 */
	String  getuniqueId(){
		String uuidstring="";
		// Set before the id is generated, so a random fallback is stored and reused too. If
		// getRegUUID itself throws, the random value is not saved.
		boolean needsave=false;
		try{
			String uuid=MDApplication.getInstance().getRegUUID();
		  if(CommonUtils.stringIsNullOrEmpty(uuid)){
			  needsave=true;
			TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			String imei=tm.getDeviceId();
	        String tmSerial = tm.getSimSerialNumber();
	        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	        // 缺少任何一项标识时抛出空指针，改用随机值
	        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)imei.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
	        String uuids = deviceUuid.toString();
	        // Removing the four hyphens leaves 32 hex characters.
	        uuidstring=uuids.replaceAll("-","");
		  }else{
			  uuidstring=uuid;
		  }
		}catch(NullPointerException e)
		{
			// Hyphens are stripped here too, so the random fallback has the same form as the
			// derived id.
			uuidstring=UUID.randomUUID().toString().replaceAll("-","");
		}
		catch(Exception e)
		{
			uuidstring=UUID.randomUUID().toString().replaceAll("-","");
		}
		if(needsave)
		MDApplication.getInstance().setRegUUID(uuidstring);
		return uuidstring;
	}
}
