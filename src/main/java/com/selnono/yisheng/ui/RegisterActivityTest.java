/*
 * Registration screen whose layout holds phone, password and code fields; it asks the server for
 * an SMS or voice code and runs a 60-second resend countdown. Each code request uses a fresh
 * AppJsonNetComThread that reports back through handler, and the handler's message code picks the
 * outcome. Code 3 stores the returned token and user id in Config, makes a per-user folder and an
 * in-memory DocPerson, then moves on to StepOne. A background thread shares waittime and waitflag
 * with the UI and posts code 110 each second, so the handler can relabel and finally re-enable the
 * code button. The voice path first opens a confirmation activity and continues in
 * onActivityResult.
 */
package com.selnono.yisheng.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.util.HanziToPinyin;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.domain.User;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.user.UserLoginBack;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.userinfo.StepOne;
import com.selnono.yisheng.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 输入手机号码和密码 页面
 * 
 */
public class RegisterActivityTest extends Activity {

	EditText edphone;
	EditText edpassword;
	EditText edvifycode; // 验证码
	String phone;
	String password;
	Button btngetrc;
	private ProgressDialog progDialog = null;
	private ScrollView scrollView;
	private AppJsonNetComThread netComThread;
	/**
	 * The countdown thread lowers this value once per second and puts it back to 60 when it stops,
	 * so onActivityResult treats exactly 60 as "no countdown running".
	 */
	int waittime = 60; // 验证码获取等待时间
	/**
	 * onDestroy clears this flag so the countdown loop exits at its next check instead of posting
	 * to a dead screen.
	 */
	boolean waitflag = true;

	Handler handler = new Handler(Looper.myLooper()) {

		public void handleMessage(Message msg) {
			// This is read before the message code is checked, even for countdown message 110, so
			// netComThread must already be assigned; both countdown starters assign it first.
			String returuString = netComThread.getRetnString();
			BaseError ub;
			UserLoginBack ubk;
			if (msg.what == 2) {
				BaseError e = JSON.parseObject(returuString, BaseError.class);
				LogUtil.i("", returuString);

			} else if (msg.what == 3) {
				// The reply's response field is itself a JSON string holding the UserLoginBack, so
				// it is parsed twice.
				ub = JSON.parseObject(returuString, BaseError.class);
				ubk = JSON.parseObject(ub.getResponse(), UserLoginBack.class);
				Config.APP_TOKEN = ubk.getToken();
				Config.APP_USERID = ubk.getUser_id();

				// mkdir creates only the last level, so Config.APP_DIR must already exist for the
				// per-user folder to appear.
				File fileuser = new File(Config.APP_DIR + Config.APP_USERID);
				if (!fileuser.exists()) {
					fileuser.mkdir();
				}
				// 配置内存用户信息
				Config.DOC_PERSON = new DocPerson();
				phone = edphone.getText().toString().trim();
				// The password kept in memory is the output of CommonUtils.get_crypt, not the
				// typed text.
				password = CommonUtils.get_crypt(edpassword.getText().toString().trim());
				Config.DOC_PERSON.mobile = phone;
				Config.DOC_PERSON.passwd = password;
				Config.DOC_PERSON.sign = "医者仁心,我为自己代言";

				Intent itdIntent = new Intent(RegisterActivityTest.this,
						StepOne.class);
				startActivity(itdIntent);
				finish();
			} else if (msg.what == 110) {
				// waittime is read when the message is handled, not when it was posted. For
				// example, the thread posts at 59, 58, ..., 1, and at 1 the button is re-enabled
				// and restored.
				if (waittime <= 1) {
					btngetrc.setEnabled(true);
					btngetrc.setText("获取验证码");
					btngetrc.setBackgroundColor(getResources().getColor(
							R.color.login_top_blue));
				} else {
					btngetrc.setText(waittime + "重新获取");
					btngetrc.setBackgroundColor(0xff888888);
				}
			} else if (msg.what == 0) {
				progDialog.dismiss();
				CommonUtils.TostMessage(RegisterActivityTest.this,
						"请求服务器失败 请检查网络连接");
			}
		}
	};

	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_ui);
		progDialog = new ProgressDialog(this);
		progDialog.setCancelable(true);

		btngetrc = (Button) findViewById(R.id.reg_getvcode);
		edphone = (EditText) findViewById(R.id.reg_username);
		edphone.setInputType(InputType.TYPE_CLASS_PHONE);
		edvifycode = (EditText) findViewById(R.id.reg_msg);
		edvifycode.setInputType(InputType.TYPE_CLASS_PHONE);
		edpassword = (EditText) findViewById(R.id.reg_userpwd);
		TextView getvode_fail = (TextView) findViewById(R.id.reg_getvcode_fail);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		// Opens the confirmation activity with request code 124, and the voice-code request is
		// sent from onActivityResult once it returns RESULT_OK.
		getvode_fail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivityTest.this,
						AlertDialog.class);
				intent.putExtra("cancel", true);
				intent.putExtra("msg",
						"验证码将以电话形式通知给您,来电号码以400开头,请注意接听.");
				intent.putExtra("title", "语音验证码");

				startActivityForResult(intent, 124);

			}
		});
		btngetrc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = edphone.getText().toString().trim();
				// Only an empty value or one shorter than 11 characters is rejected; anything 11
				// or more characters long is sent as is.
				if (CommonUtils.stringIsNullOrEmpty(phone)) {
					CommonUtils.TostMessage(RegisterActivityTest.this,
							"请输入11位手机号码");
					return;
				} else if (phone.length() < 11) {
					CommonUtils.TostMessage(RegisterActivityTest.this,
							"请输入11位手机号码");
					return;
				}

				// 1表示注册
				MobclickAgent.onEvent(RegisterActivityTest.this, "GetCode");
				netComThread = new AppJsonNetComThread(handler);
				netComThread.setCmdIndex(1);
				ContentValues cv = new ContentValues();
				cv.put("phone", phone);
				cv.put("vtype", 1);
				cv.put("msg_type", 1); // 1 表示短信获取

				netComThread.setContentValues(cv);
				netComThread.start();
				// The button stays disabled until the countdown handler re-enables it when
				// waittime reaches 1.
				btngetrc.setEnabled(false);

				startWaitCountdown();
			}
		});
	}

	/**
	 * 点击按钮（手机按键）时进行操作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 点击返回按钮 返回到主屏幕 而不是 finish
			moveTaskToBack(false);
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Goes back to LoginActivity and finishes this screen, so it is not left on the back stack.
	 */
	public void RegToBack(View view) { // 后退
		Intent itdIntent = new Intent(this, LoginActivity.class);
		startActivity(itdIntent);
		finish();
	}

	/**
	 * Chooses a one-letter index header from the nick, or from the username when the nick is
	 * empty: the special "item_new_friends" entry gets "", a leading digit gets "#", and anything
	 * else takes the uppercased first letter of HanziToPinyin's result, falling back to "#"
	 * outside a-z. For example, an empty nick with username "9abc" gives "#". The name used must
	 * be non-empty, or charAt(0) throws.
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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = this.getCurrentFocus();
		// A touch is reported as consumed only when some view has focus and the keyboard was
		// actually hidden.
		return focus != null && imm.hideSoftInputFromWindow(focus
				.getWindowToken(), 0); // 强制隐藏键盘
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 123:
				Intent intent = new Intent(RegisterActivityTest.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			// The same request as the SMS button, but msg_type 2 selects voice delivery.
			case 124:
				String phone = edphone.getText().toString().trim();
				if (CommonUtils.stringIsNullOrEmpty(phone)) {
					CommonUtils.TostMessage(this, "请输入11位手机号码");
					return;
				} else if (phone.length() < 11) {
					CommonUtils.TostMessage(this, "请输入11位手机号码");
					return;
				}

				// 1表示注册
				MobclickAgent.onEvent(this, "GetCode");
				netComThread = new AppJsonNetComThread(handler);
				netComThread.setCmdIndex(1);
				ContentValues cv = new ContentValues();
				cv.put("phone", phone);
				cv.put("vtype", 1);
				cv.put("msg_type", 2); // 2 表示语音获取
				netComThread.setContentValues(cv);
				netComThread.start();
				btngetrc.setEnabled(false);
				// A countdown starts only when none is running; a second thread would lower
				// waittime twice per second.
				if (waittime == 60) {
					startWaitCountdown();
				}
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		// The loop notices this only after its current one-second sleep ends.
		waitflag = false;
		super.onDestroy();
	}

	/**
	 * Each pass lowers waittime first, then posts 110, then sleeps one second, and stops once
	 * waitflag is false or waittime is 1 or less. Starting from 60, that gives 59 labelled ticks,
	 * and the value goes back to 60 at the end.
	 */
	private void startWaitCountdown() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (waitflag) {
					waittime = waittime - 1;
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
				waittime = 60;
			}
		}).start();
	}

}
