/*
 * Runs the login screen for a doctor account. When the stored user name, password, token and
 * cached profile JSON are all present, onCreate rebuilds the shared Config state from them and
 * skips the form, going on to StepOne or MainActivity. Otherwise the submit button starts an
 * AppJsonNetComThread holding the handler, and the handler parses the reply, saves the session in
 * MDApplication and Config, and picks the next screen. Replies with error code 40103 are counted
 * so that password recovery can be offered, and onActivityResult chains that prompt to
 * PassForgetActivity and then MainActivity.
 */
package com.selnono.yisheng.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.MainActivity;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.domain.User;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.AppJsonParse;
import com.selnono.yisheng.net.bean.user.UserLoginBack;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.register.RegisterActivityNew;
import com.selnono.yisheng.ui.userinfo.PassForgetActivity;
import com.selnono.yisheng.ui.userinfo.StepOne;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class LoginActivity extends Activity {
	/**
	 * A new thread is created on each submit; the handler reads its return string, so this field
	 * must be set before any message arrives.
	 */
	private AppJsonNetComThread netComThread;
	private CustomProgressDialog progDialog = null;
	private ScrollView ScrollView;

	EditText edName;
	EditText edPwd;
	private Button btnsubmit;


	boolean autologin = false;

	/**
	 * Counts replies with error code 40103 while this activity lives and is never reset, so the
	 * recovery prompt fires only when the count reaches exactly 2.
	 */
	private int num  = 0;
	private String loginmoblie = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_ui);
		progDialog = new CustomProgressDialog(this);
		progDialog.setCancelable(false);

		edName = (EditText) findViewById(R.id.login_username);
		edName.setInputType(InputType.TYPE_CLASS_PHONE);
		edPwd = (EditText) findViewById(R.id.login_userpwd);
		ScrollView = (ScrollView) findViewById(R.id.scrollview);

		LogUtil.i("LOGIN", "login activity");
		// The offline path needs all three stored values; if any one is null, onCreate falls
		// through to the login form.
		if (MDApplication.getInstance().getUserName() != null &&
				MDApplication.getInstance().getPassword() != null && MDApplication.getInstance().getToken() != null) {
			DocPerson dp = null;
			String docString = MDApplication.getInstance().getDocPersonString();
			// With no cached profile string, dp stays null and the form is shown even though
			// credentials are stored.
			if(docString !=null ){
				dp = JSON.parseObject(docString, DocPerson.class);
			}

			if (dp != null) {
				Config.DOC_PERSON = dp;
				Config.APP_USERID = Config.DOC_PERSON.user_id;
				Config.APP_TOKEN  = MDApplication.getInstance().getToken();
				//判断是否上次登录没有完善个人信息
				if(CommonUtils.stringIsNullOrEmpty(Config.DOC_PERSON.relate_file) || Config.DOC_PERSON.relate_file.length() < 3 ){
					Config.DOC_PERSON.sign ="医者仁心,我为自己代言";
					// 当前账号，没有完善信息, 根据规则， 需要进入完善信息页面，所以从离线登录跳过，直接进入完善信息页面
					Intent itdIntent = new Intent(this, StepOne.class);
					startActivity(itdIntent);
					finish();
					// Returning here skips wiring the form, because the activity is already
					// finishing.
					return;
				}else{
					Config.APP_LOGO_PATH = Config.DOC_PERSON.logo;
					// 可以从离线登录
					Config.AUTOLOGIN = true;

					//设置用户目录fileuser
					String APP_DIR_USER = new StringBuilder(String.valueOf(Config.APP_DIR)).append(
							Config.APP_USERID).toString();
					// The per-user folder is Config.APP_DIR with the user id appended; mkdir
					// creates only the last level, so APP_DIR must already exist.
					File fileuser = new File(APP_DIR_USER);
					if (!fileuser.exists()) {
						fileuser.mkdir();
					}

					Intent itdIntent = new Intent(this, MainActivity.class);
					itdIntent.addCategory(Intent.CATEGORY_HOME);
					startActivity(itdIntent);
					// No return follows this finish, so the form setup below still runs before the
					// activity closes.
					finish();
				}
			}
		}

		if(MDApplication.getInstance().getUserName() != null ){
			edName.setText(MDApplication.getInstance().getUserName());
			// Puts the cursor after the prefilled account name.
			edName.setSelection(MDApplication.getInstance().getUserName().length());
		}

		btnsubmit = (Button) findViewById(R.id.btnlogin);
		edName.addTextChangedListener(mTextWatcher);
		edPwd.addTextChangedListener(mTextWatcher);
		// Touching either field schedules a scroll to the bottom; returning false lets the
		// EditText still take focus and open the keyboard.
		edName.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				changeScrollView();
				return false;
			}
		});
		edPwd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				changeScrollView();
				return false;
			}
		});
		btnsubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A manual submit clears the flag that the offline path sets.
				Config.AUTOLOGIN= false;
				loginmoblie = edName.getText().toString();
				if (CommonUtils.stringIsNullOrEmpty(loginmoblie)) {
					CommonUtils.TostMessage(LoginActivity.this, "请输入账号");
				} else {
					String pwd = edPwd.getText().toString();
					if (CommonUtils.stringIsNullOrEmpty(pwd)) {
						CommonUtils.TostMessage(LoginActivity.this, "请输入密码");
					} else {
						// 向服务器发送登录请求
						netComThread = new AppJsonNetComThread(handler);
						// Command index 0 selects the login request on the network thread.
						netComThread.setCmdIndex(0);
						ContentValues cv = new ContentValues();
						cv.put("name", loginmoblie);
						// Only the get_crypt form of the password goes into the request values.
						cv.put("pwd", CommonUtils.get_crypt(pwd));
						// These first-login and first-notice values are reset to 0 by the handler
						// only after a full login that reaches MainActivity.
						cv.put("firstlogin", Integer.valueOf(MDApplication.getInstance().getFirstLoginToServer()));
						cv.put("first_notice", Integer.valueOf(MDApplication.getInstance().getFirstNotifyToServer()));
						netComThread.setContentValues(cv);
						netComThread.start();
						progDialog.setMessage("登录中 请等待");
						// The dialog was made non-cancelable in onCreate, so it stays until the
						// handler dismisses it.
						progDialog.show();
					}
				}
			}
		});

		TextView btnRegister = (TextView) findViewById(R.id.login_register);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itdIntent = new Intent(LoginActivity.this, RegisterActivityNew.class);
				startActivity(itdIntent);
				finish();
			}
		});

		TextView btnForgetPwd = (TextView) findViewById(R.id.login_forgetpwd);

		btnForgetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, PassForgetActivity.class);
				// Request code 121 is also used when recovery is opened from onActivityResult; a
				// RESULT_OK reply leads to MainActivity.
				startActivityForResult(intent, 121);
			}
		});

	}

	/**
	 * 登陆
	 */
	void LoginEMG() {
		// Logs in to the chat SDK as "doc_" plus the user id, with the MD5 of the stored passwd,
		// so Config.DOC_PERSON and APP_USERID must already be set.
		EMChatManager.getInstance().login("doc_"+Config.APP_USERID,
				CommonUtils
						.getMD5(Config.DOC_PERSON.passwd),
				new EMCallBack() {// 回调
					@Override
					public void onSuccess() {
						MDApplication.getInstance().setUserName(Config.DOC_PERSON.mobile);
						MDApplication.getInstance().setPassword(Config.DOC_PERSON.passwd);
						// A failure to fetch groups is only printed and does not stop the login.
						try {
							// 从服务器获取群组
							EMGroupManager.getInstance().getGroupsFromServer();
						} catch (Exception e) {
							e.printStackTrace();
						}
						 //更新当前用户的nickname
						 boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
							Config.DOC_PERSON.real_name);
						 if (!updatenick) {
						 EMLog.e("LoginActivity", "update current user nick fail");
						 }
						progDialog.dismiss();
						Intent itdIntent = new Intent(LoginActivity.this,
								MainActivity.class);
						itdIntent.addCategory(Intent.CATEGORY_HOME);
						itdIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(itdIntent);
						finish();
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, final String message) {
						// The error is shown on the UI thread because it dismisses the dialog and
						// shows a toast.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progDialog.dismiss();
								Toast.makeText(getApplicationContext(),
										"登录失败: " + message, Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				});
	}

	/**
	 * Built with the looper of the thread that creates the activity, so handleMessage runs on that
	 * thread.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		public void handleMessage(android.os.Message msg) {

			String returuString = netComThread.getRetnString();
			// what 1 means the server replied; what 0 is reported as a network failure.
			if (msg.what == 1) {
				progDialog.dismiss();
				UserLoginBack ubk = AppJsonParse
						.parseLoginBackJson(returuString);
				// If the reply cannot be parsed, the dialog is closed and nothing else is shown.
				if (ubk != null) {
					if (ubk.getErrcode() != 0) {
						CommonUtils.TostMessage(LoginActivity.this,
								ubk.getErrmsg());
						if(ubk.getErrcode() == 40103 ){
							num++;
						}

						// Trace: the first 40103 makes num 1 and only shows a toast, the second
						// makes it 2 and opens the prompt, and a third makes it 3 with no prompt.
						if(num == 2  && ubk.getErrcode() == 40103 ){
							// 第二次返回40103时提示找回密码
							Intent intent = new Intent(LoginActivity.this, AlertDialog.class);
							intent.putExtra("cancel", true);
							intent.putExtra("titleIsCancel", true);
							intent.putExtra("msg", "是否前往找回密码");
							// Request 123 is handled in onActivityResult, which opens
							// PassForgetActivity when the user confirms.
							startActivityForResult(intent, 123);
						}
					} else {
						Config.DOC_PERSON = JSON.parseObject(ubk.getResponse(),
								DocPerson.class);
						// A use_status of 1 stops the login here, before any session data is
						// stored.
						if (Config.DOC_PERSON.use_status == 1) {
							CommonUtils.TostMessage(LoginActivity.this,
									"当前用户已被禁用");
						} else {

							//user是否更改 存储聊天记录
							int uid = MDApplication.getInstance().getLastLocalLoinID();
							// When a different account logs in, the temporary chat messages are
							// cleared both in memory and in storage, so drafts from the previous
							// account are dropped.
							if( uid !=  Config.DOC_PERSON.user_id ){
								if (Config.chatTempMsg != null) {
									Config.chatTempMsg.clear();
								}
								if (Config.chatTempMsgTime != null) {
									Config.chatTempMsgTime.clear();
								}
								MDApplication.getInstance().setChatTempMessage("");
								MDApplication.getInstance().setChatTempMessageTime("");
							}

							Config.APP_USERID = Config.DOC_PERSON.user_id;
							Config.APP_TOKEN  = Config.DOC_PERSON.token;
							MDApplication.getInstance().setToken(Config.APP_TOKEN);
							MDApplication.getInstance().setLastLoinID(Config.APP_USERID);//设置最后一次的登录ID
							MDApplication.getInstance().setUserName(Config.DOC_PERSON.mobile);
							MDApplication.getInstance().setPassword(Config.DOC_PERSON.passwd);
							// Storing the raw response JSON lets the next onCreate parse it and
							// take the offline path.
							MDApplication.getInstance().setDocPersonString(ubk.getResponse());
							String uid_dir = Config.APP_DIR+ Config.APP_USERID;
							File fileuser =new File(uid_dir);
							if(!fileuser.exists()){
								fileuser.mkdir();
							}
							//判断是否没有完善个人信息
							if(CommonUtils.stringIsNullOrEmpty(Config.DOC_PERSON.relate_file) || Config.DOC_PERSON.relate_file.length() < 3 ){
								Config.DOC_PERSON.sign ="医者仁心,我为自己代言";
								// 当前账号，没有完善信息, 直接进入完善信息页面
								Intent itdIntent = new Intent(LoginActivity.this, StepOne.class);
								startActivity(itdIntent);
								finish();
							}else{
								Config.APP_LOGO_PATH = Config.DOC_PERSON.logo;
								// The first-login flags are cleared only on this branch, so a
								// login that ends in StepOne sends the old values again next time.
								if(MDApplication.getInstance().getFirstLoginToServer() != 0){
									MDApplication.getInstance().setFirstLoginToServer(0);
								}
								if(MDApplication.getInstance().getFirstNotifyToServer() != 0) {
									MDApplication.getInstance().setFirstNotifyToServer(0);
								}
								Intent itdIntent = new Intent(LoginActivity.this, MainActivity.class);
								itdIntent.addCategory(Intent.CATEGORY_HOME);
								itdIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
								startActivity(itdIntent);
								finish();
							}
						}
					}
				}
			} else if (msg.what == 0) {
				progDialog.dismiss();
				Toast.makeText(getApplicationContext(),
						"登录失败: 请检查网络连接", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 根据昵称或用户名设置用户的首字母header
	 *
	 * @param username
	 */
	protected void setUserHearder(String username, User user) {
		// The header comes from the nick or, if that is empty, the user name; username is used
		// only for the "item_new_friends" check. Digits give "#", for example "9abc" gives "#";
		// otherwise the first pinyin letter is uppercased, and anything outside a–z becomes "#".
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
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the keyboard when the screen is touched outside the fields; with no focused view
		// the NullPointerException is caught and true is returned.
		boolean flag = true;
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
			if (imm != null) {
				flag = imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
			}
		} catch (NullPointerException e) {
			flag = true;

		}
		return flag;
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The button only changes background when both fields are non-empty; it stays
			// clickable, and onClick does its own empty checks.
			if (CommonUtils.stringIsNullOrEmpty(edPwd.getText().toString())
					|| CommonUtils.stringIsNullOrEmpty(edName.getText()
							.toString())) {
				btnsubmit.setBackgroundColor(getResources().getColor(
						R.color.login_top_white));
			} else {
				btnsubmit.setBackgroundResource(R.drawable.bg_ibtn_select);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored for both request codes.
		if (resultCode == RESULT_OK) {
			if(requestCode == 123){
				Intent itdIntent = new Intent(this, PassForgetActivity.class);
				startActivityForResult(itdIntent, 121);
			}else if(requestCode == 121){
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Used only to post the delayed scroll; it handles no messages.
	 */
	Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
		}
	};

	private void changeScrollView() {
		// After 300 ms the view scrolls to a y equal to its own height; ScrollView clamps that
		// value to its bottom.
		h.postDelayed(new Runnable() {
			public void run() {
				ScrollView.scrollTo(0, ScrollView.getHeight());
			}
		}, 300);
	}

	/**
	 * 返回
	 */
	public void TitleGoBack(View view) {
		// Takes a View so it can act as a layout click handler; it behaves like the back key.
		onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 通知环信SDK
		EMChatManager.getInstance().activityResumed();
		// umeng
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
