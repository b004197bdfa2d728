/*
 * First step of changing the phone number: the user enters the password and a new number, and
 * PostMsg sends them as command 84 on a background AppJsonNetComThread whose reply comes back
 * through handler. On success the handler asks whether to accept a voice code. If the user agrees,
 * onActivityResult fires a voice-code request (command 85) and opens ChangeTelnumAntoCode with the
 * new number. netComThread is shared state: each request replaces it, and the handler reads the
 * reply from whichever thread is current. When ChangeTelnumAntoCode returns RESULT_OK, this screen
 * also returns RESULT_OK and closes.
 */
package com.selnono.yisheng.ui.my.changetel;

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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.ChangePhonePostBean;
import com.selnono.yisheng.net.bean.VoiceCodePostBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.util.UUID;

/**
 * 修改手机号一
 * 
 */
public class ChangeTelnum extends BaseActivity {
	private Button btnChange;

	private TextView oldTelnum;

	private EditText pass;

	private EditText newTelnum;

	AppJsonNetComThread netComThread;

	CustomProgressDialog progDialog;

	/**
	 * Built on the looper of the thread that creates the activity, so handleMessage runs on the UI
	 * thread and can touch views. Only PostMsg hands this handler to a thread, and PostMsg creates
	 * progDialog first, so the dismiss does not see null.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			progDialog.dismiss();
			// A what of 0 means the request failed, and the whole screen closes rather than
			// letting the user retry in place.
			if (msg.what == 0) {
				CommonUtils.TostMessage(ChangeTelnum.this,
						"请求服务器失败 请稍后重试");
				finish();
			} else if (msg.what == 26) {
				BaseError basedata = JSON.parseObject(
						netComThread.getRetnString(), BaseError.class);
				// A non-zero errcode shows the server's message and keeps the screen open for
				// another try. Zero moves on to the voice-code prompt, whose answer arrives in
				// onActivityResult as request 2.
				if (basedata.getErrcode() != 0) {

					CommonUtils.TostMessage(ChangeTelnum.this,
							basedata.getErrmsg());

				} else {
					Intent intent = new Intent(ChangeTelnum.this,
							AlertDialog.class);
					intent.putExtra("cancel", true);
					intent.putExtra("titleIsCancel", false);
					intent.putExtra("title", "语音验证码");
					intent.putExtra("msg", "验证码将通过电话通知给您,来电号码以400开头,是否接受语音验证码");
					
					intent.putExtra("OK", "好的");
					startActivityForResult(intent, 2);
				}

			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_change_phone);
		oldTelnum = (TextView) findViewById(R.id.change_telnum_oldtel);
		pass = (EditText) findViewById(R.id.change_telnum_pass);
		newTelnum = (EditText) findViewById(R.id.change_telnum_new);
		btnChange = (Button) findViewById(R.id.btn_changetel_auth_code);
		String myMobile = Config.DOC_PERSON.mobile;

		// Masks the old number by keeping the first three and last four characters, e.g.
		// 12345678901 becomes 123****8901. The stored mobile must have at least four characters or
		// substring throws.
		String moblie = myMobile.substring(0, 3) + "****"
				+ myMobile.substring(myMobile.length() - 4, myMobile.length());

		oldTelnum.setText(moblie);

		btnChange.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String passStr = pass.getText().toString();
				String newMobileStr = newTelnum.getText().toString();
				// Only emptiness is checked here; the new number's format is not validated before
				// sending.
				if (CommonUtils.stringIsNullOrEmpty(passStr)) {
					CommonUtils.TostMessage(ChangeTelnum.this,
							"请输入密码");
					return;
				}
				if (CommonUtils.stringIsNullOrEmpty(newMobileStr)) {
					CommonUtils.TostMessage(ChangeTelnum.this,
							"请输入新手机号");
					return;
				}
				ChangePhonePostBean changePost = new ChangePhonePostBean();
				// Condition 1 carries the old number and the password. ChangeTelnumAntoCode later
				// sends condition 2 with just the new number once the code is verified.
				changePost.setCondition(1);
				changePost.setUser_id(Config.DOC_PERSON.user_id);
				changePost.setToken(Config.APP_TOKEN);
				changePost.setMobile(newTelnum.getText().toString());
				changePost.setOld_mobile(Config.DOC_PERSON.mobile);
				// The password is sent only after passing through CommonUtils.get_crypt.
				changePost.setPass(CommonUtils.get_crypt(passStr));

				PostMsg(JSON.toJSONString(changePost));
			}

		});

	}

	private void PostMsg(String postring) {
		// The dialog is created on first use and then reused, while netComThread is replaced on
		// every call.
		if (progDialog == null) {
			progDialog = new CustomProgressDialog(this);
		}
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(84);
		netComThread.SetJsonStr(postring);
		// Starting the thread before show() works because the reply is handled on this same
		// looper, which cannot run handleMessage until this click handler returns.
		netComThread.start();
		progDialog.setTitle("正在验证 请等待...");
		progDialog.show();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Request 1 is ChangeTelnumAntoCode finishing with RESULT_OK after the number changed.
			// Passing RESULT_OK on lets whoever started this screen see the success.
			if (requestCode == 1) {
				setResult(RESULT_OK);
				finish();
			} else if (requestCode == 2) {
				VoiceCodePostBean vCode = new VoiceCodePostBean();
				vCode.setUser_id(Config.DOC_PERSON.user_id);
				vCode.setToken(Config.APP_TOKEN);
				vCode.setMobile(newTelnum.getText().toString());
				vCode.setUuid(getuniqueId());
				// The voice code request is not awaited. The verify screen opens at once, and a
				// failed reply only shows a message without closing this screen.
				netComThread = new AppJsonNetComThread(new Handler(Looper.myLooper()) {
					public void handleMessage(Message msg) {
						if (msg.what == 0) {
							CommonUtils.TostMessage(ChangeTelnum.this,
									"请求服务器失败 请稍后重试");
						}
					}
				});
				netComThread.setCmdIndex(85);
				netComThread.SetJsonStr(JSON.toJSONString(vCode));
				netComThread.start();

				Intent intent = new Intent(this, ChangeTelnumAntoCode.class);
				intent.putExtra("newmobile", newTelnum.getText().toString());
				startActivityForResult(intent, 1);
			}
		}
	}

	/**
	 * 获取唯一的UUID
	 * 
	 * @return
	 */
	String getuniqueId() {
		String uuid = "";
		boolean needsave = false;
		// The stored id is preferred, so the same value is sent on every request.
		try {
			/* 优先获取本地保存好的uuid */
			uuid = MDApplication.getInstance().getRegUUID();

			/* 如果本地没有 则生成uuid */
			if (CommonUtils.stringIsNullOrEmpty(uuid)) {
				needsave = true;
				final TelephonyManager tm = (TelephonyManager) getBaseContext()
						.getSystemService(Context.TELEPHONY_SERVICE);
				final String imei = tm.getDeviceId();
				final String simSerialNumber = tm.getSimSerialNumber();
				final String androidId = Settings.Secure.getString(
						getContentResolver(), Settings.Secure.ANDROID_ID); 

				// Packs three hashes into 128 bits: androidId's hash (sign-extended) is the high
				// half, and the low half holds the IMEI hash shifted up 32 bits OR'd with the SIM
				// serial hash. The 0xffffffffL mask matters: a serial hash of -1 would otherwise
				// sign-extend to all ones and wipe the IMEI bits, while masked it is
				// 0x00000000ffffffff.
				UUID deviceUuid = new UUID(androidId.hashCode(),
						((long) imei.hashCode() << 32)
								| (simSerialNumber.hashCode() & 0xffffffffL));
				uuid = deviceUuid.toString().replaceAll("-", "");
			}
		} catch (final NullPointerException e) {
			uuid = UUID.randomUUID().toString().replaceAll("-", "");
		} catch (final Exception e) {
			uuid = UUID.randomUUID().toString().replaceAll("-", "");
		}
		// Saving makes later calls, including those from ChangeTelnumAntoCode, return this same
		// id.
		if (needsave) {
			MDApplication.getInstance().setRegUUID(uuid);
		}
		return uuid;
	}

}
