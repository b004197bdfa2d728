/*
 * Shows the login screen and either skips straight to MainActivity or sends a phone number and
 * password to the server. It skips ahead when a saved username, password, token and parsable
 * profile are all stored. Otherwise submit posts the credentials on an AppJsonNetComThread, whose
 * reply comes back to handler. handler parses the reply, fills the static Config session fields,
 * stores them in MDApplication and opens MainActivity. typeNum sets the form's mode and is read by
 * submit, the text watcher and both back paths: 0 is an empty form, 1 a remembered user and 3
 * typing a different account.
 */
package com.selnono.yisheng.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.MainActivity;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.AppJsonParse;
import com.selnono.yisheng.net.bean.user.UserLoginBack;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.register.RegisterActivityNew;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class LoginActivityNew extends Activity {
    EditText edName;
    EditText edPwd;
    private ScrollView ScrollView;
    private TextView btnForgetPwd, btnRegister;
    private Button btnsubmit;
    private TextView oldUser_username;
    private LinearLayout oldUser;
    private RelativeLayout newUser;
    private View viewline;
    private TextView anoUser;
    /**
     * Made non-cancelable in onCreate, shown once a request starts and dismissed by handler on
     * both the reply and the failure message.
     */
    private CustomProgressDialog progDialog = null;
    boolean autologin = false;
    /**
     * Counts replies with error code 40103 for the life of this activity instance and is never
     * reset, so it decides when password recovery is offered.
     */
    private int num = 0;
    /**
     * The account number sent in the request: the typed one in modes 0 and 3, the stored username
     * in mode 1.
     */
    private String loginmoblie = "";
    /**
     * Layout mode: 0 shows the empty form, 1 the remembered user, 3 the form opened by the
     * other-user link; back in mode 3 returns to 1.
     */
    int typeNum = 0;
    /**
     * Read from the starting intent's ISCONFILICT extra; when true, onCreate ends by showing the
     * conflict dialog.
     */
    boolean ISCONFILICT;
    /**
     * Replaced on every submit; handler reads its reply string, so it must still point at the
     * thread that sent the message.
     */
    private AppJsonNetComThread netComThread;

    /**
     * Bound to the looper of the thread that builds the activity, so the network thread's messages
     * run where views and dialogs can be touched; what 1 carries a reply and what 0 is reported as
     * a network failure.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {

            // Read before what is checked, so this runs for the failure message as well.
            String returuString = netComThread.getRetnString();
            if (msg.what == 1) {
                progDialog.dismiss();
                // If the reply cannot be parsed into a non-null result, only the dialog is
                // dismissed and the user stays on the form.
                UserLoginBack ubk = AppJsonParse.parseLoginBackJson(returuString);
                if (ubk != null)
                {
                    if (ubk.getErrcode() != 0) {
                        CommonUtils.TostMessage(LoginActivityNew.this, ubk.getErrmsg());
                        // Trace: the first 40103 reply sets num to 1 and only shows the error; the
                        // second sets it to 2 and also opens the dialog; a third sets it to 3 and
                        // shows only the error again.
                        if (ubk.getErrcode() == 40103) {
                            num++;
                        }
                        if (num == 2 && ubk.getErrcode() == 40103) {
                            Intent intent = new Intent(LoginActivityNew.this, AlertDialog.class);
                            intent.putExtra("cancel", true);
                            intent.putExtra("titleIsCancel", true);
                            intent.putExtra("msg", "是否前往找回密码");
                            // The result comes back to onActivityResult under request 123, which
                            // opens the recovery screen when it returns OK.
                            startActivityForResult(intent, 123);
                        }
                    } else {
                        // The response JSON becomes the app-wide profile in Config, which later
                        // steps read for the ID, token, mobile, password and logo.
                        Config.DOC_PERSON = JSON.parseObject(ubk.getResponse(), DocPerson.class);
                        // A use_status of 1 stops the login with a message, and nothing is stored
                        // or opened.
                        if (Config.DOC_PERSON.use_status == 1) {
                            CommonUtils.TostMessage(LoginActivityNew.this, "当前用户已被禁用");
                        } else {
                            // ** 判断2次登陆的ID是否相同
                            if (MDApplication.getInstance().getLastLocalLoinID() != Config.DOC_PERSON.user_id) {
                                // A different account is logging in, so the cached chat messages
                                // and their times are cleared in memory and in storage, and none
                                // of the previous account's pending chat carries over.
                                if (Config.chatTempMsg != null)
                                    Config.chatTempMsg.clear();
                                if (Config.chatTempMsgTime != null)
                                    Config.chatTempMsgTime.clear();

                                MDApplication.getInstance().setChatTempMessage("");
                                MDApplication.getInstance().setChatTempMessageTime("");
                            }

                            // The session ID and token go into Config first, then are persisted so
                            // the auto-login path in onCreate can restore them.
                            Config.APP_USERID = Config.DOC_PERSON.user_id;
                            Config.APP_TOKEN = Config.DOC_PERSON.token;

                            MDApplication.getInstance().setToken(Config.APP_TOKEN);
                            MDApplication.getInstance().setLastLoinID(Config.APP_USERID);
                            MDApplication.getInstance().setUserName(Config.DOC_PERSON.mobile);
                            MDApplication.getInstance().setPassword(Config.DOC_PERSON.passwd);
                            MDApplication.getInstance().setDocPersonString(ubk.getResponse());
                            // Per-user folder named by user ID under APP_DIR; mkdir creates only
                            // the last level, so APP_DIR must already exist.
                            String s = Config.APP_DIR + Config.APP_USERID;
                            File fileuser = new File(s);// 为用户建立目录
                            if (!fileuser.exists())
                                fileuser.mkdir();
                            Config.APP_LOGO_PATH = Config.DOC_PERSON.logo;
                            // ... 及时更新第一次登陆标示
                            if (MDApplication.getInstance().getFirstLoginToServer() != 0)
                                MDApplication.getInstance().setFirstLoginToServer(0);
                            if (MDApplication.getInstance().getFirstNotifyToServer() != 0)
                                MDApplication.getInstance().setFirstNotifyToServer(0);

                            // Reports success to any caller that started this screen for a result,
                            // before the screen finishes.
                            setResult(RESULT_OK);// Activity.RESULT_OK
                            Intent itdIntent = new Intent(LoginActivityNew.this, MainActivity.class);
                            // Opens the main screen with no transition animation, then finishes
                            // this screen so back does not return to the login form.
                            itdIntent.addCategory(Intent.CATEGORY_HOME);
                            itdIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            LoginActivityNew.this.startActivity(itdIntent);
                            LoginActivityNew.this.finish();
                        }
                    }
                }
            } else if (msg.what == 0) {
                // Network failure: the dialog must be dismissed here too, since it is not
                // cancelable.
                progDialog.dismiss();
                Toast.makeText(getApplicationContext(), "登录失败: 请检查网络连接", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_ui_new);
        Bundle bundle = LoginActivityNew.this.getIntent().getExtras();
        if (bundle != null)
            ISCONFILICT = bundle.getBoolean("ISCONFILICT", false);

        progDialog = new CustomProgressDialog(this);
        progDialog.setCancelable(false);
        edName = (EditText) findViewById(R.id.login_username);
        // Phone input type, so the account field opens a numeric keypad.
        edName.setInputType(InputType.TYPE_CLASS_PHONE);
        edPwd = (EditText) findViewById(R.id.login_userpwd);
        ScrollView = (ScrollView) findViewById(R.id.scrollview);
        btnRegister = (TextView) findViewById(R.id.login_register);
        btnForgetPwd = (TextView) findViewById(R.id.login_forgetpwd);
        btnsubmit = (Button) findViewById(R.id.btnlogin);
        oldUser_username = (TextView) findViewById(R.id.txt_login_username_olduser);
        oldUser = (LinearLayout) findViewById(R.id.login_username_olduser);
        newUser = (RelativeLayout) findViewById(R.id.login_username_newuser);
        viewline = findViewById(R.id.login_register_viewline);
        anoUser = (TextView) findViewById(R.id.login_another_user);
        LogUtil.i("LOGIN", "login activity");
        String docString = null;
        // Auto-login restores the session from storage with no server request, and only does so
        // when the stored profile string also parses.
        if ((MDApplication.getInstance().getUserName() != null) && (MDApplication.getInstance().getPassword() != null)
                && (MDApplication.getInstance().getToken() != null)) {
            DocPerson dp = null;
            docString = MDApplication.getInstance().getDocPersonString();
            if (docString != null) {
                dp = JSON.parseObject(docString, DocPerson.class);
            }

            if (dp != null) {
                Config.DOC_PERSON = dp;
                Config.APP_USERID = Config.DOC_PERSON.user_id;
                // The stored token is used rather than the one inside the saved profile string.
                Config.APP_TOKEN = MDApplication.getInstance().getToken();
                Config.APP_LOGO_PATH = Config.DOC_PERSON.logo;
                // Marks the session as restored from storage; a manual submit sets this back to
                // false.
                Config.AUTOLOGIN = true;
                File fileuser = new File(Config.APP_DIR + Config.APP_USERID);// 为用户建立目录
                if (!fileuser.exists())
                    fileuser.mkdir();

                Intent itdIntent = new Intent(this, MainActivity.class);
                itdIntent.addCategory(Intent.CATEGORY_HOME);
                startActivity(itdIntent);
                // finish() does not return, so the view setup below still runs for this instance.
                finish();
            }
        }

        // A remembered username switches to mode 1: the stored name is shown as text and the
        // account field is hidden.
        if (MDApplication.getInstance().getUserName() != null) {
            typeNum = 1;
            oldUser.setVisibility(View.VISIBLE);
            newUser.setVisibility(View.GONE);
            oldUser_username.setText(MDApplication.getInstance().getUserName());
            viewline.setVisibility(View.VISIBLE);
            anoUser.setVisibility(View.VISIBLE);
        }

        // Both fields share one watcher, so editing either one recomputes the submit button's
        // look.
        edName.addTextChangedListener(mTextWatcher);
        edPwd.addTextChangedListener(mTextWatcher);

        btnsubmit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Config.AUTOLOGIN = false;
                // Modes 0 and 3 require a typed account; mode 1 sends the stored username without
                // checking it.
                if (typeNum != 1) {
                    loginmoblie = edName.getText().toString();

                    if (CommonUtils.stringIsNullOrEmpty(loginmoblie)) {
                        CommonUtils.TostMessage(LoginActivityNew.this, "请输入账号");
                        return;
                    }

                } else {
                    loginmoblie = MDApplication.getInstance().getUserName();
                }

                // The password is typed in every mode; an empty one stops here before any request.
                String pwd = edPwd.getText().toString();
                if (CommonUtils.stringIsNullOrEmpty(pwd)) {
                    CommonUtils.TostMessage(LoginActivityNew.this, "请输入密码");
                    return;
                }
                // Hides the keyboard from both fields, since either may hold focus when submit is
                // pressed.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edName.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(edPwd.getWindowToken(), 0);

                // A new thread is created for each submit, because a Java Thread can be started
                // only once.
                netComThread = new AppJsonNetComThread(handler);
                netComThread.setCmdIndex(0);
                ContentValues cv = new ContentValues();
                cv.put("mobile", loginmoblie);
                // The password goes through CommonUtils.get_crypt before it is added to the
                // request.
                cv.put("pwd", CommonUtils.get_crypt(pwd));
                // The first-login and first-notify flags are sent as stored; after a successful
                // login handler resets both to 0.
                cv.put("firstlogin", MDApplication.getInstance().getFirstLoginToServer());
                cv.put("first_notice", MDApplication.getInstance().getFirstNotifyToServer());
                netComThread.setContentValues(cv);

                // The dialog is shown just after the thread starts; handler dismisses it when
                // either message arrives.
                netComThread.start();
                progDialog.setMessage("登录中 请等待");
                progDialog.show();
            }
        });
        btnRegister.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent itdIntent = new Intent(LoginActivityNew.this, RegisterActivityNew.class);
                startActivity(itdIntent);
            }
        });
        btnForgetPwd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivityNew.this, RegisterActivityNew.class);
                // Same screen as registration, opened with TEMPID 2 and request 121, matching the
                // path onActivityResult takes after the 123 dialog.
                intent.putExtra("TEMPID", 2);
                startActivityForResult(intent, 121);
            }
        });
        anoUser.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mode 3 clears the password and shows the editable account field, so a different
                // account can be entered.
                typeNum = 3;
                edPwd.setText("");
                edName.setFocusable(true);
                edName.requestFocus();
                oldUser.setVisibility(View.GONE);
                newUser.setVisibility(View.VISIBLE);
                viewline.setVisibility(View.GONE);
                anoUser.setVisibility(View.GONE);
            }
        });

        // Runs after all views are set up, so the dialog shows over the login form.
        if (ISCONFILICT)
            showConflictDialog();
    }

    TextWatcher mTextWatcher = new TextWatcher() {

        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the look changes, to show whether required fields are filled: mode 1 needs just
            // a password, other modes need both fields. The click handler still checks the fields
            // itself.
            if (typeNum == 1) {
                if (CommonUtils.stringIsNullOrEmpty(edPwd.getText().toString()))
                    btnsubmit.setBackgroundColor(getResources().getColor(R.color.login_top_white));
                else
                    btnsubmit.setBackgroundResource(R.drawable.bg_ibtn_select);
            } else {
                if (CommonUtils.stringIsNullOrEmpty(edPwd.getText().toString()) || CommonUtils.stringIsNullOrEmpty(edName.getText().toString())) {
                    btnsubmit.setBackgroundColor(getResources().getColor(R.color.login_top_white));

                } else {
                    btnsubmit.setBackgroundResource(R.drawable.bg_ibtn_select);
                }
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches outside the fields hide the keyboard; the result of hiding is returned as
        // whether the event was handled.
        boolean onTouchEvent = true;
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) LoginActivityNew.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                // With no focused view, getCurrentFocus returns null, and the NullPointerException
                // is caught so the method returns true.
                onTouchEvent = inputMethodManager.hideSoftInputFromWindow(LoginActivityNew.this.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (NullPointerException e) {
        }
        return onTouchEvent;
    }

    /**
     * Kept as a field so the OK button can clear it; a later call then builds a fresh builder.
     */
    private android.app.AlertDialog.Builder conflictBuilder;

    private void showConflictDialog() {

        try {
            if (conflictBuilder == null) {
                conflictBuilder = new android.app.AlertDialog.Builder(this);
            }
            conflictBuilder.setTitle("下线通知");
            conflictBuilder.setMessage(R.string.connect_conflict);
            conflictBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    conflictBuilder = null;
                }
            });
            // Not cancelable, so back cannot close it; only the OK button can.
            conflictBuilder.setCancelable(false);
            conflictBuilder.create().show();
        } catch (Exception e) {
            // Any failure while building or showing the dialog is only logged, and login continues
            // without it.
            Log.e("###", "---------color conflictBuilder error" + e.getMessage());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results are ignored, so the user stays on the login form.
        if (resultCode == RESULT_OK) {
            // 123 is the dialog opened after the second 40103 reply; confirming it opens recovery
            // under 121.
            if (requestCode == 123) {
                Intent intent = new Intent(LoginActivityNew.this, RegisterActivityNew.class);
                intent.putExtra("TEMPID", 2);
                startActivityForResult(intent, 121);
            } else if (requestCode == 121) {
                Intent intent = new Intent(LoginActivityNew.this, MainActivity.class);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Bound to the creating thread's looper and used only to post the delayed scroll below.
     */
    Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    private void changeScrollView() {

        // The scroll to the bottom runs 300 ms later rather than immediately.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScrollView.scrollTo(0, ScrollView.getHeight());
            }
        }, 300);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the chat manager the activity is in the foreground; the MobclickAgent calls are
        // paired across onResume and onPause.
        EMChatManager.getInstance().activityResumed();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 监听物理按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is always reported handled; in mode 3 it returns to the remembered-user layout
        // instead of leaving the screen.
        boolean retn = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (typeNum == 0 || typeNum == 1) {
                onBackPressed();
            }
            if (typeNum == 3) {
                typeNum = 1;
                oldUser.setVisibility(View.VISIBLE);
                newUser.setVisibility(View.GONE);
                oldUser_username.setText(MDApplication.getInstance().getUserName());
                viewline.setVisibility(View.VISIBLE);
                anoUser.setVisibility(View.VISIBLE);
            }
            break;
        default:
            // Every other key falls back to the default handling.
            retn = super.onKeyDown(keyCode, event);
            break;
        }
        return retn;

    }

    /** 标题 ---- 后退 */
    public void TitleGoBack(View view) {
        // Same mode rules as the back key, so the title's back control and the hardware key behave
        // alike.
        if (typeNum == 0 || typeNum == 1) {
            onBackPressed();
        }
        if (typeNum == 3) {
            typeNum = 1;
            oldUser.setVisibility(View.VISIBLE);
            newUser.setVisibility(View.GONE);
            oldUser_username.setText(MDApplication.getInstance().getUserName());
            viewline.setVisibility(View.VISIBLE);
            anoUser.setVisibility(View.VISIBLE);
        }
    }
}
