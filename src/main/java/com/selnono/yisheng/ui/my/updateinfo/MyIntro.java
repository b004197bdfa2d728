/*
 * Edits either the doctor's summary or signature in one text field, chosen by the "type" extra
 * ("intr" or "sign"). Tapping OK builds a UserInfoDetail with token and user id, and PostMsg sends
 * it as JSON on an AppJsonNetComThread while a progress dialog shows. handler receives the
 * outcome; when the reply's errcode is 0 it copies the text into Config.DOC_PERSON, passes that
 * object as JSON to MDApplication, and finishes with RESULT_OK.
 */
package com.selnono.yisheng.ui.my.updateinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.user.UserInfoDetail;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

public class MyIntro extends BaseActivity{
	/**
	 * Holds the "type" extra; the click listener and handler read it again to pick which field is
	 * saved.
	 */
	String str=null;
	/**
	 * Set by the click listener and read by handler on success, so it holds the request that was
	 * just posted.
	 */
	UserInfoDetail userDetail;
	private AppJsonNetComThread netComThread;
    private CustomProgressDialog progDialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_intro);
		progDialog = new CustomProgressDialog(this);
		
		Intent intent=getIntent();
		str=intent.getExtras().getString("type");
		TextView tip=(TextView)findViewById(R.id.reg_step_tip);
		TextView tvok=(TextView)findViewById(R.id.my_specok);
		final EditText editText=(EditText)findViewById(R.id.my_specialty);
		if(str!=null)
		{
			if(str.equals("intr"))
			{
				editText.setText(Config.DOC_PERSON.summary);
				editText.setSelection(Config.DOC_PERSON.summary.length());
			}else if(str.equals("sign"))
			{
				tip.setText("个性签名");
				// Only the signature gets a length cap, 20 characters, matching its hint; the
				// summary field keeps the layout's limits.
				editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
				editText.setText(Config.DOC_PERSON.sign);
				editText.setHint("请输入您的个性签名(不超过20字)");
				editText.setSelection(Config.DOC_PERSON.sign.length());
			}
			tvok.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					if(str.equals("intr"))
					{
						String intro=editText.getText().toString();
						userDetail=new UserInfoDetail();
						userDetail.setToken(Config.APP_TOKEN);
						userDetail.setUser_id(Config.APP_USERID);
						// Empty text is sent as the literal string "null"; on success handler
						// turns that marker back into "" for the local copy.
						if(CommonUtils.stringIsNullOrEmpty(intro))
						{
							intro="null";
						}
							userDetail.setSummary(intro);
					}else if(str.equals("sign"))
					{
						String sign=editText.getText().toString();
						userDetail=new UserInfoDetail();
						userDetail.setToken(Config.APP_TOKEN);
						userDetail.setUser_id(Config.APP_USERID);
						if(CommonUtils.stringIsNullOrEmpty(sign))
						{
							sign="null";
						}
							userDetail.setSign(sign);
					}
					PostMsg(userDetail);
				}
			});
		}
	}
	
	/**
	 * Created during field initialisation, so it runs on the looper of the thread that constructs
	 * the activity. what 0 means the save failed to reach the server; what 5 means netComThread
	 * holds a reply, parsed as BaseError.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The thread is started before show() in PostMsg, but this handler runs on the same
			// thread and cannot run until PostMsg returns, so the dialog is already showing here.
			progDialog.dismiss();
			if (msg.what == 0) {
				CommonUtils.TostMessage(MyIntro.this, "保存失败 请检查网络连接");
			} 
			else if (msg.what == 5) {
				BaseError baseError = JSON.parseObject(
						netComThread.getRetnString(), BaseError.class);
				if (baseError.getErrcode() != 0) {
					CommonUtils.TostMessage(MyIntro.this, "保存失败:" + baseError.getErrmsg());
				} else {
					if (str.equals("intr")) {
						if (userDetail.getSummary().equals("null")) {
							Config.DOC_PERSON.summary = "";
						} else {
							Config.DOC_PERSON.summary = userDetail.getSummary();
						}
					} else if (str.equals("sign")) {
						if (userDetail.getSign().equals("null")) {
							Config.DOC_PERSON.sign = "";
						} else {
							Config.DOC_PERSON.sign = userDetail.getSign();
						}
					}
					MDApplication.getInstance().setDocPersonString(JSON.toJSONString(Config.DOC_PERSON));
					CommonUtils.TostMessage(MyIntro.this, "保存成功");
					MyIntro.this.setResult(Activity.RESULT_OK);
					finish();
				}
			}
		}
	};
private void PostMsg(UserInfoDetail uf)
{
	// A new thread is made for each save, and the field keeps it so handler can read its reply
	// string.
	netComThread = new AppJsonNetComThread(handler);
	netComThread.setCmdIndex(5);
	netComThread.SetJsonStr(JSON.toJSONString(uf));
	netComThread.start();
	progDialog.setMessage("正在保存...");
	progDialog.show();
}
}
