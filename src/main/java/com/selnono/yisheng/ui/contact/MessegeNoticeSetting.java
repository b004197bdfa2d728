/*
 * Edits the doctor's clinic notice text. On open it shows the cached
 * Config.DOC_PERSON.clinic_notice, or fetches it with command 33 when the cache is empty; save
 * sends the text with command 34. Each request runs on a new AppJsonNetComThread that reports to
 * handler. The handler dismisses the dialog and branches on msg.what: 0 means failure, a 13 reply
 * fills the field, and a 14 reply caches the saved text and closes the screen.
 */
package com.selnono.yisheng.ui.contact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.enums.TelSettingEnum;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.tele.TeleServiceBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class MessegeNoticeSetting extends BaseActivity {

	private EditText noticeDetails;
	private TextView saveBtn;

	CustomProgressDialog progDialog;
	AppJsonNetComThread netComThread;
	/**
	 * Holds the submitted text. On a successful save the handler copies it into the cached
	 * profile, so it is set before PostMsg runs.
	 */
	String commitString;
	long EndTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messenger_notice_setting);
		progDialog = new CustomProgressDialog(this);
		noticeDetails = (EditText) findViewById(R.id.notice_setting_detail);
		saveBtn = (TextView) findViewById(R.id.notice_setting_btn);
		saveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				commitString = noticeDetails.getText().toString();

				if (CommonUtils.stringIsNullOrEmpty(commitString)) {
					CommonUtils.TostMessage(MessegeNoticeSetting.this, "请输入主题");
				} else {
					TeleServiceBean serviceSet = new TeleServiceBean();
					serviceSet.setSetting_type(TelSettingEnum.TYPE_LINE_NOTICE.getIndex());
					serviceSet.setToken(Config.APP_TOKEN);
					serviceSet.setUser_id(Config.APP_USERID);
					Map<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put("content", commitString);
					serviceSet.setParam(paramMap);
					// The notice travels under the content key of the setting's param map.
					PostMsg(34, JSON.toJSONString(serviceSet), true);
				}
			}
		});

		if (!CommonUtils.stringIsNullOrEmpty(Config.DOC_PERSON.clinic_notice)) {
			noticeDetails.setText(Config.DOC_PERSON.clinic_notice);
			noticeDetails.setSelection(Config.DOC_PERSON.clinic_notice.length());
		} else {
			TeleServiceBean serviceSet = new TeleServiceBean();
			serviceSet.setSetting_type(TelSettingEnum.TYPE_LINE_NOTICE.getIndex());
			serviceSet.setToken(Config.APP_TOKEN);
			serviceSet.setUser_id(Config.APP_USERID);
			PostMsg(33, JSON.toJSONString(serviceSet), true);
		}

	}

	/**
	 * Each call starts a new thread and replaces netComThread, so the handler reads its reply from
	 * the most recent request.
	 */
	private void PostMsg(int cmdid, String postring, boolean cancelAble) {
		if (progDialog == null) {
			progDialog = new CustomProgressDialog(MessegeNoticeSetting.this);
			progDialog.setCancelable(cancelAble);
		}
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(cmdid);
		netComThread.SetJsonStr(postring);
		netComThread.start();
		progDialog.show();
	}

	/**
	 * Bound to the looper of the thread that builds the activity, the main thread, so
	 * handleMessage may touch the views.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			progDialog.dismiss();
			if (msg.what == 0) {
				CommonUtils.TostMessage(MessegeNoticeSetting.this, "请求服务器失败 请检查网络连接");
			} else if (msg.what == 14) {
				BaseError error = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
				// A nonzero errcode shows the server's errmsg and keeps the screen open.
				if (error.getErrcode() != 0) {
					CommonUtils.TostMessage(MessegeNoticeSetting.this, error.getErrmsg());
				} else {
					//更新
					Config.DOC_PERSON.clinic_notice=commitString;
					CommonUtils.TostMessage(MessegeNoticeSetting.this, "提交成功");
					finish();
				}
			}else if (msg.what == 13) {
				BaseError error = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
				if (error.getErrcode() != 0) {
					CommonUtils.TostMessage(MessegeNoticeSetting.this, error.getErrmsg());
				} else {
					// A response of three characters or fewer is treated as no data and leaves the
					// field as it is.
					if (error.getResponse()!=null&&!(error.getResponse().length()<=3)) {
						JSONObject joData =  JSON.parseObject(error.getResponse());
						String clinicNotice=joData.getString("content");
						// The cache and the field change only when the reply carries a content
						// key.
						if(clinicNotice!=null)
						{
							Config.DOC_PERSON.clinic_notice=clinicNotice;
							noticeDetails.setText(Config.DOC_PERSON.clinic_notice);
							noticeDetails.setSelection(Config.DOC_PERSON.clinic_notice.length());
						}

					}
				}
			}
		}

	};
}
