/*
 * Edits the referral commission percentage. Save checks the text, posts it as a
 * TYPE_REFERRAL_COMMISSION setting with command 34, and shows a progress dialog. The handler
 * closes the dialog on every message. On success it copies the edited value into
 * Config.DOC_PERSON, persists the profile when the user id is nonzero, and closes the screen. On
 * failure it shows a message and keeps the screen open.
 */
package com.selnono.yisheng.ui.suifangchat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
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

public class SfCommissionSetting extends BaseActivity {

	EditText edcommission;
	
	private CustomProgressDialog progDialog;
	
	private AppJsonNetComThread netComThread;
	
	 Handler handler = new Handler(Looper.myLooper()) {
		
		@Override
		public void handleMessage(Message msg) {
			// Cancelled first, so both failure and reply messages release the dialog that PostMsg
			// showed.
			if (progDialog != null) {
				progDialog.cancel();
			}
			if (msg.what == 0) {
				CommonUtils.TostMessage(
						SfCommissionSetting.this,
						"保存失败 请检查网络连接");
			} else if (msg.what == 14) {
				// Reads the reply from the netComThread field, which holds the thread started by
				// the most recent save.
				BaseError error = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
				if (error.getErrcode() != 0) {
					CommonUtils.TostMessage(
							SfCommissionSetting.this,
							error.getErrmsg());
				}else {
					if (Config.DOC_PERSON != null
							&&  Config.DOC_PERSON.user_id != 0) {
						// Parses the value from the edit text when the reply arrives, not the
						// number that was posted.
						Config.DOC_PERSON.refer_proportion= Integer.parseInt(edcommission.getText().toString());
						MDApplication.getInstance().setDocPersonString(JSON.toJSONString(Config.DOC_PERSON));
						}	
					// Closes only on success; error replies leave the screen open so the user can
					// retry.
					finish();
				}
			} 
			
		}
    };

	
	/**
	 * 初始化 View
	 */
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  setContentView(R.layout.sf_commission_setting);

	  TextView tvsave = (TextView)findViewById(R.id.sf_commission_save);
	  edcommission = (EditText) findViewById(R.id.ed_commission);
	  tvsave.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String commissionString = edcommission.getText().toString();
			if (CommonUtils.stringIsNullOrEmpty(commissionString)) {
				CommonUtils.TostMessage(SfCommissionSetting.this, "分成比例不能为空");
			}else {
				try {
				// Input that does not parse as an int, such as digits too long for an int, is
				// reported by the catch with a message.
				int commission = Integer.parseInt(commissionString);
				// Only values above 100 are rejected; for example, 100 is sent and 101 shows a
				// message. No lower bound is checked.
				if (commission>100) {
					CommonUtils.TostMessage(SfCommissionSetting.this, "分成比例不能大于100");
				}else {
					TeleServiceBean serviceSet = new TeleServiceBean();
					serviceSet.setSetting_type(TelSettingEnum.TYPE_REFERRAL_COMMISSION.getIndex());
					serviceSet.setToken(Config.APP_TOKEN);
					serviceSet.setUser_id(Config.APP_USERID);
					Map<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put("refer_proportion", commission);
					serviceSet.setParam(paramMap);
					PostMsg(JSON.toJSONString(serviceSet), 34);
				}
				} catch (NumberFormatException e) {
					CommonUtils.TostMessage(SfCommissionSetting.this, "分成比例格式不正确");
				}
			}
		}
	});
 }

	 @Override
	protected void onResume() {
		super.onResume();
		// Fills the box from the profile on each resume and puts the cursor after the last digit.
		edcommission.setText(Config.DOC_PERSON.refer_proportion+"");
		edcommission.setSelection(edcommission.getText().toString().length());
	}

	private void PostMsg(String jsonString, int cmd) {
     
		// Created once and reused for later saves; touching outside does not dismiss it.
		if (progDialog == null) {
            progDialog = new CustomProgressDialog(this);
            progDialog.setCanceledOnTouchOutside(false);
        }
		
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(cmd);
		netComThread.SetJsonStr(jsonString);
		netComThread.start();
		
		// Shown after the thread starts; the handler's cancel is the only place that closes it.
		progDialog.show();

	}
}
