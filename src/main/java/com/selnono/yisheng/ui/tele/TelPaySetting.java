/*
 * Lets a doctor view and save bank payout details: ID card number, bank card number and bank
 * branch. The name comes from the global profile and cannot be edited. onCreate sends a load
 * request at once, and the shared handler fills the fields from the reply. The save button checks
 * its inputs and sends a second request; on success the screen closes. Both requests go through
 * PostMsg, and each replaces the single netComThread that the handler reads its reply from.
 */
package com.selnono.yisheng.ui.tele;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.TeleAccount;
import com.selnono.yisheng.enums.TelSettingEnum;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.tele.TeleServiceBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class TelPaySetting extends BaseActivity{
	
	EditText edpercard,edbankcard,edbankads ;
	TextView  edname;
	/**
	 * Holds only the latest request thread; the handler reads the reply text from whichever thread
	 * this field points to when a message arrives.
	 */
	private AppJsonNetComThread netComThread;
	private CustomProgressDialog progDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tele_pay_setting);
		progDialog = new CustomProgressDialog(this);
		edname = (TextView) findViewById(R.id.tele_pay_name);
		edpercard = (EditText) findViewById(R.id.tele_pay_pernum);
		edbankcard = (EditText) findViewById(R.id.tele_pay_bank_num);
		edbankads = (EditText) findViewById(R.id.tele_pay_bankcar);
		// Only the bank card field is limited to digits; the ID card field accepts any text.
		edbankcard.setInputType(InputType.TYPE_CLASS_NUMBER);
		edname.setText(Config.DOC_PERSON.real_name);
		Button btsave = (Button) findViewById(R.id.pay_setting_reset);
		btsave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String percard = edpercard.getText().toString();
				// Fields are checked in order, ID card, bank card, then branch; the first empty
				// one shows a toast and stops the save.
				if(CommonUtils.stringIsNullOrEmpty(percard))
				{
					CommonUtils.TostMessage(TelPaySetting.this, "身份证号不能为空");
					return;
				}
				String bankcard = edbankcard.getText().toString();
				if(CommonUtils.stringIsNullOrEmpty(bankcard))
				{
					CommonUtils.TostMessage(TelPaySetting.this, "银行卡号不能为空");
					return;
				}
				String bankads = edbankads.getText().toString();
				if(CommonUtils.stringIsNullOrEmpty(bankads))
				{
					CommonUtils.TostMessage(TelPaySetting.this, "开户行地址不能为空");
					return;
				}
				
				TeleServiceBean serviceBean = new TeleServiceBean();
				serviceBean.setSetting_type(TelSettingEnum.TYPE_ACCOUNT_INFO.getIndex());
				serviceBean.setToken(Config.APP_TOKEN);
				serviceBean.setUser_id(Config.APP_USERID);
				// The map goes inside TeleServiceBean as param, with the same setting type as the
				// load request; the name sent is the profile name, not the text view.
				Map<String, Object> paramMap = new HashMap<String, Object>();
				
				paramMap.put("name", Config.DOC_PERSON.real_name);
				paramMap.put("bank_card_number", bankcard);
				paramMap.put("id_card_number", percard);
				paramMap.put("bank_info", bankads);
				serviceBean.setParam(paramMap);			
				PostMsg(JSON.toJSONString(serviceBean),34,"正在保存...");
			}
		});
		
		
		// Load request sent during onCreate; handler is already set because field initializers run
		// before onCreate.
		TeleServiceBean serviceBean = new TeleServiceBean();
		serviceBean.setSetting_type(TelSettingEnum.TYPE_ACCOUNT_INFO.getIndex());
		serviceBean.setToken(Config.APP_TOKEN);
		serviceBean.setUser_id(Config.APP_USERID);
		PostMsg(JSON.toJSONString(serviceBean),33,"");
	}
	
	 /**
	  * Declared after onCreate but created when the activity is constructed, on that thread's
	  * looper.
	  */
	 Handler handler = new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message msg) {
				progDialog.dismiss();
				// A connection failure closes the screen, whether it happened while loading or
				// while saving.
				if(msg.what == 0)
				{
					CommonUtils.TostMessage(TelPaySetting.this,"连接服务器失败 请检查网络连接");
					TelPaySetting.this.finish();
				}else{
					// Code 14 handles the save reply: success toasts and finishes, and an error
					// shows the server message and keeps the form.
					if(msg.what == 14)
					{
						BaseError error = JSON.parseObject(netComThread.getRetnString(),BaseError.class);
						
						if(error.getErrcode() != 0){
							//错误
							CommonUtils.TostMessage(TelPaySetting.this, error.getErrmsg());
						}else{
							CommonUtils.TostMessage(TelPaySetting.this, "保存成功");
							TelPaySetting.this.finish();
						}
					}else if(msg.what == 13){
						BaseError error = JSON.parseObject(netComThread.getRetnString(),BaseError.class);					
						if(error.getErrcode() != 0){
							//错误
							CommonUtils.TostMessage(TelPaySetting.this, error.getErrmsg());
						}else{
							// A response shorter than three characters, e.g. "{}" of length 2,
							// means nothing is stored, so the fields stay empty.
							if(error.getResponse().length()<3)
								return;
							
							TeleAccount telCount = JSON.parseObject(error.getResponse(), TeleAccount.class);
							edname.setText(Config.DOC_PERSON.real_name);
							edpercard.setText(telCount.getId_card_number());
							// Moves the cursor to the end of the loaded ID number.
							edpercard.setSelection(telCount.getId_card_number().length());
							edbankcard.setText(telCount.getBank_card_number());
							edbankads.setText(telCount.getBank_info());
						}
					}
				}
			};
		};
	
	/**
	 * The dialog message is set per call; the initial load passes an empty string and the save
	 * passes its own text.
	 */
	private void PostMsg(String jsonString,int cmd,String msg) {
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(cmd);
		netComThread.SetJsonStr(jsonString);
		netComThread.start();
		progDialog.setMessage(msg);
		progDialog.show();
	}

}
