/*
 * Runs the doctor sign-up screen, where a phone number, a code sent by SMS or voice call, and a
 * password are checked locally and then posted through AppJsonNetComThread. The replies come back
 * to one main-thread Handler that branches on message what. A code request disables the code
 * button and starts a background countdown thread, which sends what 110 once per second until the
 * button is re-enabled; a failed request zeroes the counter to end it early. An SMS receiver,
 * registered in onResume and removed in onPause, copies the code from a matching message into the
 * code field. A successful registration stores the token and user id in Config, builds a DocPerson
 * from the entered phone and the get_crypt password, and moves on to StepOne.
 */
package com.selnono.yisheng.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.util.HanziToPinyin;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.domain.User;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.user.UserLoginBack;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.userinfo.StepOne;
import com.selnono.yisheng.ui.web.DefaultWebView;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.UUID;

/**
 * 注册页面
 */
public class RegisterActivity extends Activity {
	/**
	 * The code button doubles as the countdown display: its enabled state, text and background are
	 * set only by the what 110 branch and the click that starts a request.
	 */
	Button btngetrc;
	EditText edphone;
	EditText edvifycode;
	EditText edpassword;
	private CustomProgressDialog progDialog = null;
	// 帐号
	String phone;
	// 密码
	String password;
	private ScrollView scrollView;

	/**
	 * Seconds left before another code can be requested. The countdown thread and the reply
	 * handler both write it, and the handler reads it on the main thread, hence volatile. 60 is
	 * both the starting and the idle value.
	 */
	volatile int waittime = 60;
	/**
	 * Incremented on each countdown start under the activity lock. A countdown thread whose
	 * captured round no longer matches stops, so only the newest one ticks and resets the counter.
	 */
	private int waitRound = 0;
	/**
	 * Cleared in onDestroy so a running countdown loop exits at its next check.
	 */
	boolean waitflag = true;
	/**
	 * Replaced by a new thread for every request; the handler reads the reply string from
	 * whichever thread was created last.
	 */
	private AppJsonNetComThread netComThread;
	private MsgBroadcastReceiver msgReceiver;

	/**
	 * Bound to the looper of the thread that constructs the activity, the main thread, so every
	 * branch may touch views. what 2 and 3 are the code-request and registration replies, 110 is a
	 * countdown tick and 0 is a failed network request.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			String returuString = netComThread.getRetnString();

			if (msg.what == 2) {
				// 获取验证码
				BaseError ub = JSON.parseObject(returuString, BaseError.class);

				if (ub.getErrcode() != 0) {
					// 获取失败
					if (ub.getErrcode() == 40101) {
						
						// Code 40101 opens the confirm dialog under request 123; an OK result
						// there leads to LoginActivity in onActivityResult.
						Intent intent = new Intent(RegisterActivity.this,
								AlertDialog.class);
						intent.putExtra("cancel", true);
						intent.putExtra("titleIsCancel", true);
						intent.putExtra("msg", "用户名已存在，是否前往登录？");
						startActivityForResult(intent, 123);

					}
					// 返回错误信息
					waittime = 0;
					// A waittime of 0 makes this tick re-enable the button at once, and the
					// countdown thread stops after its current sleep because 0 is at most 1.
					handler.sendEmptyMessage(110);
					CommonUtils.TostMessage(RegisterActivity.this,
							ub.getErrmsg());
				} else {
					LogUtil.i("", returuString);
				}

			} else if (msg.what == 3) {
				// 执行注册操作
				BaseError ub = JSON.parseObject(returuString, BaseError.class);

				// On failure the progress dialog is dismissed first; only the 40101 case also
				// resets the code countdown, and other errors leave it running.
				if (ub.getErrcode() != 0) {
					
					progDialog.dismiss();
					// 若注册失败
					// 用户名已存在

					if (ub.getErrcode() == 40101) {
						Intent intent = new Intent(RegisterActivity.this,
								AlertDialog.class);
						intent.putExtra("cancel", true);
						intent.putExtra("titleIsCancel", true);
						intent.putExtra("msg", "用户名已存在，是否前往登录？");
						startActivityForResult(intent, 123);
					
						// 返回错误信息
						waittime = 0;
						handler.sendEmptyMessage(110);
					}

					CommonUtils.TostMessage(RegisterActivity.this,
							ub.getErrmsg());
				} else {
					// 若注册成功,保存并跳转下一步
					UserLoginBack ubk = JSON.parseObject(ub.getResponse(), UserLoginBack.class);

					// The user directory below is named after this id under Config.APP_DIR;
					// File.mkdir creates one level only, so it succeeds only if APP_DIR already
					// exists.
					Config.APP_TOKEN = ubk.getToken();
					Config.APP_USERID = ubk.getUser_id();

					// 创建本地目录
					File fileuser = new File(Config.APP_DIR + Config.APP_USERID);
					if (!fileuser.exists()) {
						// 创建目录
						fileuser.mkdir();
					}
					Config.DOC_PERSON = new DocPerson();

					// phone is the field set by the register click, not the code button's local
					// copy, and passwd holds the get_crypt result rather than the typed text.
					Config.DOC_PERSON.mobile = phone;
					Config.DOC_PERSON.passwd = password;
					Config.DOC_PERSON.sign = "医者仁心,我为自己代言";

					Intent itdIntent = new Intent(RegisterActivity.this,
							StepOne.class);
					progDialog.dismiss();
					startActivity(itdIntent);
					finish();
				}
			} else if (msg.what == 110) {
				// 等待60秒重新获取验证码更新显示
				if (waittime <= 1) {
					// Idle state once the count is at most 1. Starting from 60, the count reaches
					// 1 after 59 ticks and the button is restored; a failed reply that sets it to
					// 0 reaches this branch at once.
					btngetrc.setEnabled(true);
					btngetrc.setText("获取验证码");
					btngetrc.setBackgroundColor(getResources().getColor(
							R.color.login_top_blue));
				} else {
					// Shows the remaining seconds before the fixed label, for example 42 followed
					// by the retry text, on a gray background while the button is disabled.
					btngetrc.setText(waittime + "重新获取");
					btngetrc.setBackgroundColor(Color.GRAY);

				}

			} else {
				if (msg.what == 0) {
					progDialog.dismiss();
					CommonUtils.TostMessage(RegisterActivity.this,
							"请求服务器失败 请检查网络连接");
				}
			}
		};
	};

	/**
	 * Wires the views and listeners only; nothing is sent until a button is pressed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_ui);

		progDialog = new CustomProgressDialog(this);
		// Cancelable, so back can close the progress dialog while a reply is pending.
		progDialog.setCancelable(true);

		// 获取验证码
		btngetrc = (Button) findViewById(R.id.reg_getvcode);
		// 手机号码
		edphone = (EditText) findViewById(R.id.reg_username);
		edphone.setInputType(InputType.TYPE_CLASS_PHONE);
		// 验证码
		edvifycode = (EditText) findViewById(R.id.reg_msg);
		edvifycode.setInputType(InputType.TYPE_CLASS_PHONE);
		// 密码
		edpassword = (EditText) findViewById(R.id.reg_userpwd);
		// 用户协议
		TextView txt_argemeet = (TextView) findViewById(R.id.selnono_agreement);
		
		//语音获取验证码
		TextView getvode_fail = (TextView) findViewById(R.id.reg_getvcode_fail);

		// target scrollview
		scrollView = (ScrollView) findViewById(R.id.scrollview);

		// Each field touch schedules a scroll to the bottom; returning false leaves the touch to
		// the EditText, so focus and cursor placement still work.
		edphone.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				changeScrollView();
				return false;
			}
		});
		edvifycode.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				changeScrollView();
				return false;
			}
		});

		edpassword.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				changeScrollView();
				return false;
			}
		});

		txt_argemeet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent itweb = new Intent(RegisterActivity.this,
						DefaultWebView.class);
				itweb.putExtra("web",
						"http://resource.app.example/web/android_agreement.html");
				startActivity(itweb);
			}
		});
		
		// Opens a confirm dialog under request 124; the voice-call request itself is sent only
		// from onActivityResult on OK.
		getvode_fail.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(RegisterActivity.this,
						AlertDialog.class);
				intent.putExtra("cancel", true);
				intent.putExtra("msg", "验证码将以电话形式通知给您,来电号码以400开头,请注意接听.");
				intent.putExtra("title", "语音验证码");
				startActivityForResult(intent, 124);
				
			}});
		
		
		btngetrc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取验证码
				// 校验手机号码是否合法
				String phone = edphone.getText().toString().trim();
				// Only emptiness and a minimum length of 11 are checked, so longer input passes.
				// The local phone shadows the field, which is left untouched here.
				if (CommonUtils.stringIsNullOrEmpty(phone)) {
					CommonUtils.TostMessage(RegisterActivity.this, "请输入11位手机号码");
				} else if (phone.length() < 11) {
					CommonUtils.TostMessage(RegisterActivity.this, "请输入11位手机号码");
				} else {
					MobclickAgent.onEvent(RegisterActivity.this, "GetCode");
					// 发送请求得到验证码 type=1
					netComThread = new AppJsonNetComThread(handler);
					netComThread.setCmdIndex(1);
					ContentValues cv = new ContentValues();
					cv.put("phone", phone);
					cv.put("vtype", 1);
					cv.put("msg_type", 1);
					netComThread.setContentValues(cv);
					netComThread.start();
					// Disabled before the countdown starts so it cannot be pressed again; only the
					// what 110 branch re-enables it.
					btngetrc.setEnabled(false);

					startWaitCountdown();
				}
			}
		});

		// 立即注册
		Button btnreg = (Button) findViewById(R.id.btnregister);
		btnreg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 注册按钮 第一步校验输入数据是否合法
				phone = edphone.getText().toString().trim();
				// Checks run in the order phone, password, code and stop at the first failure; an
				// empty code returns with no toast.
				if (CommonUtils.stringIsNullOrEmpty(phone)) {
					CommonUtils.TostMessage(RegisterActivity.this,
							"请输入手机号码");
					return;
				}
				String pwd = edpassword.getText().toString().trim();
				if (CommonUtils.stringIsNullOrEmpty(pwd)) {
					CommonUtils.TostMessage(RegisterActivity.this, "请输入密码");
					return;
				}
				if (pwd.length()<6) {
					CommonUtils.TostMessage(RegisterActivity.this, "密码长度过短");
					return;
				}
				String verifycode = edvifycode.getText().toString().trim();
				if (CommonUtils.stringIsNullOrEmpty(verifycode)) {
					return;
				}
				// A limit of 9 characters keeps Integer.parseInt below within int range: 999999999
				// fits, while a 10-digit value such as 9999999999 would throw.
				if (!CommonUtils.isNumber(verifycode) || verifycode.length() > 9) {
					CommonUtils.TostMessage(RegisterActivity.this, "验证码输入不合法");
					return;
				}
				// 开始进行注册操作，显示进度框
				MobclickAgent.onEvent(RegisterActivity.this, "TryCode");
				// password keeps the get_crypt result, which both this request and the DocPerson
				// built on success use.
				password = CommonUtils.get_crypt(pwd);
				netComThread = new AppJsonNetComThread(handler);
				netComThread.setCmdIndex(2);
				ContentValues cv = new ContentValues();
				cv.put("phone", phone);
				cv.put("vtype", Integer.parseInt(verifycode));
				cv.put("pwd", password);
				// The device id comes from getuniqueId, which reuses the saved value when there is
				// one.
				cv.put("uuid", getuniqueId());
				netComThread.setContentValues(cv);
				netComThread.start();
				progDialog.setMessage("注册中 请等待");
				progDialog.show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 注册短信变化监听
		msgReceiver = new MsgBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		intentFilter.setPriority(999);
		// A new receiver is registered on each resume and removed in onPause, so SMS autofill is
		// active only while this screen is in front; priority 999 places it early among ordered
		// SMS receivers.
		registerReceiver(msgReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if(msgReceiver != null)
			unregisterReceiver(msgReceiver);
	}

	@Override
	protected void onDestroy() {
		waitflag = false;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the whole task to the background instead of finishing, so the screen keeps
		// its state; returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键切换到后台
			moveTaskToBack(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 已有账号
	public void RegToBack(View view) {

		Intent itdIntent = new Intent(RegisterActivity.this, LoginActivity.class);

		startActivity(itdIntent);
		finish();
	}

	/**
	 * Logs into the chat server as doc_ plus the user id, with an MD5 of the stored password.
	 * Success saves the mobile and password in the application object, and either outcome
	 * dismisses the dialog and opens StepOne.
	 */
	void LoginEMG() {
		// 调用环信现实登录
		EMChatManager.getInstance().login("doc_" + Config.APP_USERID,
				CommonUtils.getMD5(Config.DOC_PERSON.passwd),
				new EMCallBack() {
					@Override
					public void onSuccess() {
						// 实现环信登录
						progDialog.dismiss();
						MDApplication.getInstance().setUserName(
								Config.DOC_PERSON.mobile);
						MDApplication.getInstance().setPassword(
								Config.DOC_PERSON.passwd);
						Intent itdIntent = new Intent(RegisterActivity.this,
								StepOne.class);
						startActivity(itdIntent);
						finish();
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, final String message) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								progDialog.dismiss();
								// 环信登录失败也继续转向下一步
								Intent itdIntent = new Intent(RegisterActivity.this, StepOne.class);

								startActivity(itdIntent);
								finish();
							}
						});

					}
				});

	}

	/**
	 * Picks an index letter for a contact from the nick, or from the username when the nick is
	 * empty. item_new_friends gets an empty header and a leading digit gives #. Otherwise the
	 * header is the uppercased first letter of the pinyin of the first character, so a nick
	 * starting with 张 gives Z; anything outside a to z becomes #.
	 */
	protected void setUserHearder(String username, User user) {
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance()
					.get(headerName.substring(0, 1)).get(0).target.substring(0,
							1).toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}

	/**
	 * Touches not taken by a child view hide the soft keyboard; true is returned only when a
	 * focused view exists and the keyboard was actually hidden.
	 */
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		return focus != null && imm.hideSoftInputFromWindow(focus.getWindowToken(),
				0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results act. 123 goes to login. 124 asks for the code by voice call (msg_type 2,
		// where SMS is 1), and starts the same countdown as the SMS path.
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode==123) {
				// 用户已存在，跳转登录页面
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
				
			}else if(requestCode==124){
				
				// 手机号码
				String phone = edphone.getText().toString().trim();
				if (CommonUtils.stringIsNullOrEmpty(phone)) {
					CommonUtils.TostMessage(RegisterActivity.this, "请输入11位手机号码");
				} else if (phone.length() < 11) {
					CommonUtils.TostMessage(RegisterActivity.this, "请输入11位手机号码");
				} else {
					MobclickAgent.onEvent(RegisterActivity.this, "GetCode");
					// 发送请求得到验证码 type=1
					netComThread = new AppJsonNetComThread(handler);
					netComThread.setCmdIndex(1);
					ContentValues cv = new ContentValues();
					cv.put("phone", phone);
					cv.put("vtype", 1);
					cv.put("msg_type", 2);
					netComThread.setContentValues(cv);
					netComThread.start();
					btngetrc.setEnabled(false);
					startWaitCountdown();
				}			
			}
		}
	}

	/**
	 * Starts a new countdown round under the activity lock and resets the count to 60, so a
	 * repeated request restarts from full.
	 */
	private void startWaitCountdown() {
		final int round;
		synchronized (RegisterActivity.this) {
			round = ++waitRound;
			waittime = 60;
		}
		Thread thwaitThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Each pass decrements, posts a tick and then sleeps a second. Starting at 60, the
				// ticks show 59 down to 1 over about 59 seconds, and the tick for 1 re-enables the
				// button before the loop breaks.
				while (waitflag) {
					synchronized (RegisterActivity.this) {
						// An older round returns here without touching waittime, leaving it to the
						// newer thread.
						if (round != waitRound) {
							return;
						}
						waittime--;
					}
					handler.sendEmptyMessage(110);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// 等待时间到了结束
					if (waittime <= 1) {
						break;
					}
				}
				// Only the current round restores 60, so a finished old thread cannot overwrite a
				// newer countdown.
				synchronized (RegisterActivity.this) {
					if (round == waitRound) {
						waittime = 60;
					}
				}
			}
		});
		thwaitThread.start();
	}

	/**
	 * 读取或生成注册时提交的设备标识
	 */
	String getuniqueId() {
		// needsave is set only when no stored id exists, so a new id, hashed or random, is saved
		// once and then reused. If reading the stored id throws, a random id is returned without
		// being saved.
		boolean needsave = false;
		String uuid;
		try {
			uuid = MDApplication.getInstance().getRegUUID();
			if (CommonUtils.stringIsNullOrEmpty(uuid)) {
				// 生成新的UUID并保存
				needsave = true;
				final TelephonyManager tm = (TelephonyManager) getBaseContext()
						.getSystemService(Context.TELEPHONY_SERVICE);

				final String tmDevice, tmSerial, androidId;
				tmDevice = tm.getDeviceId();
				tmSerial = tm.getSimSerialNumber();
				androidId = Settings.Secure.getString(
								getContentResolver(),
								Settings.Secure.ANDROID_ID);

				// The most significant bits are the ANDROID_ID hash sign-extended to a long. The
				// least significant bits are the device id hash in the upper 32 bits OR the SIM
				// serial hash masked to its low 32; without the mask, a negative hash would fill
				// the upper bits with ones. For example, hashes 1 and -1 give 0x00000001FFFFFFFF.
				UUID deviceUuid = new UUID(androidId.hashCode(),
						((long) tmDevice.hashCode() << 32)
								| (tmSerial.hashCode() & 0xffffffffL));
				// Removing the hyphens leaves 32 hex characters.
				uuid = deviceUuid.toString();
				uuid = uuid.replaceAll("-", "");
			}
		} catch (NullPointerException mExcetion) {
			// A null from any of the three sources surfaces as a NullPointerException and falls
			// back to a random id, as does any other exception.
			uuid = UUID.randomUUID().toString();
			uuid = uuid.replaceAll("-", "");

		} catch (Exception e) {
			// 使用随机数处理
			uuid = UUID.randomUUID().toString();
			uuid = uuid.replaceAll("-", "");

		}
		if (needsave) {
			MDApplication.getInstance().setRegUUID(uuid);
		}

		return uuid;
	}
	
	/**
	 * 收到短信变化之后的处理
	 */
	private class MsgBroadcastReceiver extends BroadcastReceiver {

		/**
		 * The pdus extra holds one byte array per message part, and each part is checked on its
		 * own.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}
			Object[] smsObj = (Object[]) bundle.get("pdus");
			for (Object object : smsObj) {
				SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) object);
				String messageString = smsMessage.getDisplayMessageBody();
				if (messageString == null) {
					continue;
				}
				// Only a body starting with the fixed prefix counts. The six characters after the
				// first full-width colon become the code, so with the colon at index 14 the code
				// is characters 15 to 20. A body that is too short throws, and the exception is
				// swallowed, leaving the field as it was.
				if (messageString.indexOf("【麦豆随访】注册验证码") == 0) {
					int index1 = messageString.indexOf("：");
					try {
						String msgcode = messageString.substring(index1 + 1, index1 + 7);
						edvifycode.setText(msgcode);
						System.out.println("number2:" + msgcode);
					} catch (IndexOutOfBoundsException outE){

					}
				}
			}
		}
	}

	/**
	 * Scrolls to a y equal to the view's own height after 300 ms through handler h; ScrollView
	 * clamps scrollTo, so this lands at the bottom.
	 */
	private void changeScrollView() {
		h.postDelayed(new Runnable() {

			@Override
			public void run() {

				scrollView.scrollTo(0, scrollView.getHeight());
			}
		}, 300);

	}

	/**
	 * Ignores all messages; it serves only as a main-thread queue for the delayed post in
	 * changeScrollView.
	 */
	Handler h = new Handler() {

		@Override
		public void handleMessage(Message msg) {

		}
	};

}
