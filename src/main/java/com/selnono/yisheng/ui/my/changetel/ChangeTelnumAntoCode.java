/*
 * Second step of changing the phone number: it verifies a code sent to the new number and then
 * commits the change. The submit button sends command 86 through PostMsg. When the handler's 28
 * branch sees a successful check, it sends command 84 with condition 2, and the 26 branch on
 * success updates Config.DOC_PERSON, the saved profile JSON and the user name before returning
 * RESULT_OK. BackTime runs a background countdown that posts message 110 each second; until it
 * ends, the voice-code link stays hidden and Back asks the user to wait. handler, netComThread,
 * waittime and waitflag are shared between the UI thread and worker threads.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
 * 修改手机号验证
 * 
 */
public class ChangeTelnumAntoCode extends BaseActivity {
	private TextView back_time;
	private LinearLayout layoutbacktime;
	private TextView authcodeWay;
	private TextView authcodeAgain;

	/**
	 * New number passed in the "newmobile" extra; it is used for the voice code, the code check
	 * and the final change.
	 */
	private String phone;

	/**
	 * Last code entered, trimmed, and set on each submit.
	 */
	protected String verifycode;

	private EditText ediAuthcode;
	/**
	 * Seconds left before the voice code option appears. BackTime sets it to 30 when it starts
	 * and counts it down.
	 */
	int waittime = 30;
	/**
	 * Keeps the countdown loop running; onDestroy clears it so the thread stops at its next pass.
	 */
	boolean waitflag = true;
	private TextView regTitle;
	private TextView tvPhone;
	private TextView changeNew;
	CustomProgressDialog progDialog;

	/**
	 * Codes 28, 26 and 0 dismiss the dialog; 27 and 110 leave it alone. Code 110 is the countdown
	 * tick.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {

			if (msg.what == 27) {
				// This branch only reports errors; a zero errcode needs no UI change, and no
				// progress dialog is dismissed here.
				String returuString = netComThread.getRetnString();
				BaseError ub = JSON.parseObject(returuString, BaseError.class);
				if (0 != ub.getErrcode()) {
					if (ub.getErrcode() == 40016) {
						CommonUtils.TostMessage(
								ChangeTelnumAntoCode.this,
								"验证码发送失败");
					} else {
						CommonUtils.TostMessage(ChangeTelnumAntoCode.this,
								ub.getErrmsg());
					}
				}

			} else if (msg.what == 28) {
				// 40015 gets a fixed wrong-code message and any other error gets the server's
				// text, while success chains straight into the change request.
				progDialog.dismiss();
				String returuString = netComThread.getRetnString();
				BaseError ub = JSON.parseObject(returuString, BaseError.class);
				if (0 != ub.getErrcode()) {
					if (ub.getErrcode() == 40015) {
						CommonUtils.TostMessage(ChangeTelnumAntoCode.this,
								"验证码错误");
					} else {
						CommonUtils.TostMessage(ChangeTelnumAntoCode.this,
								ub.getErrmsg());
					}
				} else {
					// 验证码验证成功 修改手机号
					ChangePhonePostBean changePost = new ChangePhonePostBean();
					changePost.setUser_id(Config.DOC_PERSON.user_id);
					changePost.setToken(Config.APP_TOKEN);
					changePost.setCondition(2);
					changePost.setMobile(phone);
					// PostMsg replaces netComThread, so the 26 branch reads this new request's
					// reply and not the code-check one.
					PostMsg(JSON.toJSONString(changePost), 84);
				}

			} else if (msg.what == 26) {
				progDialog.dismiss();
				BaseError basedata = JSON.parseObject(
						netComThread.getRetnString(), BaseError.class);
				// Failure closes the screen without RESULT_OK, so ChangeTelnum stays open. Success
				// sets RESULT_OK, which makes ChangeTelnum finish as well.
				if (basedata.getErrcode() != 0) {
					CommonUtils.TostMessage(ChangeTelnumAntoCode.this,
							basedata.getErrmsg());
					finish();
				} else {
					CommonUtils.TostMessage(ChangeTelnumAntoCode.this,
							"手机号更换成功！");
					// 修改个人信息和用户名
					Config.DOC_PERSON.mobile = phone;
					MDApplication.getInstance().setDocPersonString(
							JSON.toJSONString(Config.DOC_PERSON));
					MDApplication.getInstance().setUserName(phone);
					setResult(RESULT_OK);
					finish();
				}

			} else if (msg.what == 110) {
				// waittime is read when the message is handled, not when it is sent. The tick that
				// brings it to 1 swaps the number for the voice-code link.
				if (waittime <= 1) {
					authcodeWay.setVisibility(View.VISIBLE);
					layoutbacktime.setVisibility(View.GONE);
				} else {
					back_time.setText(waittime + "");
					authcodeWay.setVisibility(View.GONE);
					layoutbacktime.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == 0) {
				// Unlike ChangeTelnum, a failed request leaves the screen open so the user can
				// retry.
				progDialog.dismiss();
				CommonUtils.TostMessage(ChangeTelnumAntoCode.this,
						"请求服务器失败 请检查网络连接");

			}
		};
	};

	AppJsonNetComThread netComThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_aythcode_ui);
		// Created up front because the handler dismisses it on replies 28, 26 and 0.
		progDialog = new CustomProgressDialog(this);
		progDialog.setCancelable(true);
		Bundle bundata = getIntent().getExtras();
		// Without extras, no view is bound, no listener is set and the countdown does not start.
		if (null != bundata) {
			phone = bundata.getString("newmobile");
			regTitle = (TextView) findViewById(R.id.register_two_title_text);
			tvPhone = (TextView) findViewById(R.id.tv_register_telenum);
			changeNew = (TextView) findViewById(R.id.authcode_ui_changenew);
			layoutbacktime = (LinearLayout) findViewById(R.id.backtime_contains);
			authcodeWay = (TextView) findViewById(R.id.authcode_another_way);
			authcodeAgain = (TextView) findViewById(R.id.authcode_send_again);
			back_time = (TextView) findViewById(R.id.authcode_back_time);
			ediAuthcode = (EditText) findViewById(R.id.register_authcode_num);
			regTitle.setText("验证手机号");
			tvPhone.setText(phone);
			changeNew.setText("发送验证码到您的新手机号:");
			// The countdown starts as soon as the screen opens, since ChangeTelnum has already
			// asked for a code before launching it.
			BackTime(phone);

			authcodeWay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Intent intent = new Intent(ChangeTelnumAntoCode.this,
							AlertDialog.class);
					intent.putExtra("cancel", true);
					intent.putExtra("titleIsCancel", false);
					intent.putExtra("title", "语音验证码");
					intent.putExtra("msg", "验证码将通过电话通知给您,来电号码以400开头,是否接受语音验证码");
					intent.putExtra("OK", "好的");
					// Request 1: on RESULT_OK, onActivityResult asks for a voice code.
					startActivityForResult(intent, 1);

				}
			});

			Button btnreg = (Button) findViewById(R.id.btn_register_authcode_submit);
			btnreg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Empty and non-numeric input are rejected locally before any request.
					verifycode = ediAuthcode.getText().toString().trim();
					if (CommonUtils.stringIsNullOrEmpty(verifycode)) {
						CommonUtils.TostMessage(ChangeTelnumAntoCode.this,
								"请输入验证码");
					} else if (!CommonUtils.isNumber(verifycode)) {
						CommonUtils.TostMessage(ChangeTelnumAntoCode.this,
								"验证码输入不合法");
					} else {
						// 认证验证码
						VoiceCodePostBean vCode = new VoiceCodePostBean();
						vCode.setUser_id(Config.DOC_PERSON.user_id);
						vCode.setToken(Config.APP_TOKEN);
						vCode.setMobile(phone);
						vCode.setVerify_code(verifycode);
						PostMsg(JSON.toJSONString(vCode), 86);
					}
				}
			});
		}

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {

				// The resend hint shows only after a voice code has been requested from this
				// screen.
				authcodeAgain.setVisibility(View.VISIBLE);

				// 获取语音验证码
				VoiceCodePostBean vCode = new VoiceCodePostBean();
				vCode.setUser_id(Config.DOC_PERSON.user_id);
				vCode.setToken(Config.APP_TOKEN);
				vCode.setMobile(phone);
				vCode.setUuid(getuniqueId());
				// This request uses the shared handler but shows no progress dialog, so its reply
				// passes through the handler's branches with nothing to dismiss.
				netComThread = new AppJsonNetComThread(handler);
				netComThread.setCmdIndex(85);
				netComThread.SetJsonStr(JSON.toJSONString(vCode));
				netComThread.start();

				// Restarts the countdown from 30, hiding the voice-code link again until it runs
				// out.
				BackTime(phone);
			} else if(requestCode == 2)
			{
				// Request 2 comes from the wait prompt opened by Back or the title button.
				// RESULT_OK there leaves through onBackPressed without setting a result.
				onBackPressed();
			}
		}
	}

	private void PostMsg(String postring, int actionType) {
		// onCreate already made the dialog, so the null check is only a fallback. netComThread is
		// replaced on every call, and the handler reads whichever is current.
		if (progDialog == null) {
			progDialog = new CustomProgressDialog(this);
		}
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(actionType);
		netComThread.SetJsonStr(postring);
		netComThread.start();
		progDialog.setTitle("正在验证 请等待...");
		progDialog.show();
	}

	/**
	 * 获取获取验证码倒计时
	 * 
	 * @param phone
	 */
	private void BackTime(final String phone) {
		// Ticks once a second on a background thread and changes the UI only through handler
		// message 110. It decrements before each sleep, so a start of 30 gives 29 ticks showing 29
		// down to 1.
		// Reset so each BackTime call starts from 30 again.
		waittime = 30;
		Thread thwaitThread = new Thread(new Runnable() {

			public void run() {
				// The loop ends when waittime reaches 1 or when onDestroy clears waitflag; each
				// condition is checked once per second.
				while (waitflag) {
					waittime--;
					handler.sendEmptyMessage(110);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (waittime <= 1) {
						break;
					}
				}
			}
		});
		thwaitThread.start();
	}

	@Override
	protected void onDestroy() {
		// Clearing the flag lets the countdown thread leave its loop instead of posting ticks to a
		// destroyed screen.
		waitflag = false;
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// After the countdown, Back behaves normally. Before it, the key is consumed and a
			// prompt (request 2) asks whether to keep waiting.
			if (waittime <= 1) {
				return super.onKeyDown(keyCode, event);
			} else {
				Intent intent = new Intent(this, AlertDialog.class);
				intent.putExtra("cancel", true);
				intent.putExtra("titleIsCancel", true);
				intent.putExtra("msg", "接收验证码需要一段时间，是否等待一下？");
				intent.putExtra("CANCEL", "退出");
				intent.putExtra("OK", "等待");
				intent.putExtra("changeboolean", true);
				startActivityForResult(intent, 2);
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void TitleGoBack(View view) {
		// The title-bar back button follows the same rule as the Back key.
		if (waittime <= 1) {
			onBackPressed();
		} else {
			Intent intent = new Intent(this, AlertDialog.class);
			intent.putExtra("cancel", true);
			intent.putExtra("titleIsCancel", true);
			intent.putExtra("msg", "接收验证码需要一段时间，是否等待一下？");
			intent.putExtra("CANCEL", "退出");
			intent.putExtra("OK", "等待");
			intent.putExtra("changeboolean", true);
			startActivityForResult(intent, 2);
		}
	}

	/**
	 * 获取唯一的UUID
	 * 
	 * @return
	 */
	String getuniqueId() {
		// Same derivation as ChangeTelnum.getuniqueId. Both read and write the one id stored in
		// MDApplication, so whichever runs first fixes it.
		String uuid = "";
		boolean needsave = false;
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
		if (needsave) {
			MDApplication.getInstance().setRegUUID(uuid);
		}
		return uuid;
	}

}
