/*
 * Lets the user edit referral-request text or decline further referral requests, posts the change
 * to the server, and returns the new state to the caller. Both the submit button and the
 * confirmation dialog's result build a ModifyReferral and send it through PostMsg. PostMsg starts
 * a network thread that reports back to the handler. ACTIONTYPE and prevActionType carry the
 * pending kind of change between these steps, and the handler reads ACTIONTYPE to shape the result
 * intent.
 */
package com.selnono.yisheng.ui.online.referral;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.referral.ModifyReferral;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

public class ReferralRequestEdit extends BaseActivity {
	private EditText requestEdit;
	private Button requestSubmit;
	private TextView requestRefuse; 
	//未读申请 再次拒绝  确定不提示 
	int REFUSETYPE = 1;
	/**
	 * Condition sent to the server: stays 1 by default, becomes 2 when the extras carry existing
	 * text, and becomes 3 once a refusal is confirmed.
	 */
	int ACTIONTYPE = 1;
	/**
	 * Keeps the last value of ACTIONTYPE other than 3, so a later submit can leave the refusal
	 * state.
	 */
	int prevActionType = 1;
	int status = 0;
	AppJsonNetComThread netComThread;
	CustomProgressDialog progDialog =null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.online_referral_request_edit);
		requestEdit=(EditText) findViewById(R.id.referral_request_edit_txt);
		requestSubmit=(Button) findViewById(R.id.referral_request_edit_submit);
		requestRefuse=(TextView)findViewById(R.id.referral_request_edit_refuse);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			String requestStr = bundle.getString("REQUSTSTR");
			if(!CommonUtils.stringIsNullOrEmpty(requestStr)) {
				requestEdit.setText(requestStr);
				requestEdit.setSelection(requestStr.length());
				ACTIONTYPE = 2;
			}
			status = bundle.getInt("STATUS", 0);
			// Only caller statuses 1 and 4 show the refuse link.
			if(status == 1 || status == 4) {
				requestRefuse.setVisibility(View.VISIBLE);
			}
		}
		
		requestSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String requestr = requestEdit.getText().toString();
				if(CommonUtils.stringIsNullOrEmpty(requestr)) {
					CommonUtils.TostMessage(ReferralRequestEdit.this, "请先输入您的接诊需求");
				} else {
					ModifyReferral modiReferral = new ModifyReferral();
					modiReferral.setToken(Config.APP_TOKEN);
					modiReferral.setUser_id(Config.APP_USERID);
					modiReferral.setContents(requestr);
					// ACTIONTYPE is still 3 here when a refusal was sent but the activity did not
					// finish, for example after a non-zero errcode. Submit then reverts to
					// prevActionType (1 or 2), so a text edit is not sent as a refusal.
					if(ACTIONTYPE == 3) {
						ACTIONTYPE = prevActionType;
					}
					modiReferral.setCondition(ACTIONTYPE);
					// The refusal uses the same command index 69, so both replies land in the
					// single msg.what==69 branch of the handler.
					PostMsg(69,JSON.toJSONString(modiReferral), false);
				}
			}
		});
		requestRefuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReferralRequestEdit.this, AlertDialog.class);
    			intent.putExtra("cancel", true);
    			intent.putExtra("OK", "确定");
    			intent.putExtra("CANCEL", "取消");
    			intent.putExtra("titleIsCancel", true);
    			intent.putExtra("changeboolean", false);
				intent.putExtra("msg", "您将不会出现转诊中心里，是否确定不再接收转诊申请？");
				startActivityForResult(intent, REFUSETYPE);
			}
		});
	}
	
	/**
	 * Built while the activity is constructed, so it binds to the looper of the constructing
	 * thread and handles the network thread's messages there.
	 */
	Handler handler = new Handler(Looper.myLooper()){
		@Override
		public void handleMessage(Message msg) {
			progDialog.dismiss();
			if(msg.what==0){
				CommonUtils.TostMessage(ReferralRequestEdit.this, "请求服务器失败 请检查网络连接");
			}else if(msg.what==69){
				// Reads the raw reply from the most recently started thread, which PostMsg stored
				// in netComThread.
				BaseError basedata = JSON.parseObject(netComThread.getRetnString(),BaseError.class);
				if(basedata.getErrcode() != 0){
					CommonUtils.TostMessage(ReferralRequestEdit.this, basedata.getErrmsg());
				}else{
					CommonUtils.TostMessage(ReferralRequestEdit.this, "操作成功");
					Intent data = new Intent();
					// ACTIONTYPE is 3 only when this reply answers a refusal, so the caller gets
					// STATUS 2. Otherwise it gets STATUS 1 together with the submitted text.
					if(ACTIONTYPE == 3) {
						data.putExtra("STATUS", 2);
					} else {
						data.putExtra("STATUS", 1);
						data.putExtra("CONTENTS", requestEdit.getText().toString());
					}
					//返回改变状态
					setResult(RESULT_OK, data);
					finish();
				}
			}
		}
	};
	
	//发送网络请求
	private void PostMsg(int cmdid,String postring,boolean cancelAble){
		// The dialog is built once and reused, so cancelAble only takes effect on the first call.
		if(progDialog==null){
			progDialog = new CustomProgressDialog(ReferralRequestEdit.this);
			progDialog.setCanceledOnTouchOutside(cancelAble);
		}
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(cmdid);
		netComThread.SetJsonStr(postring);
		netComThread.start();
		progDialog.show();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			if (requestCode == REFUSETYPE) {
				// Saving only values other than 3 means that confirming again after a failed
				// refusal keeps the original 1 or 2 in prevActionType.
				if(ACTIONTYPE != 3) {
					prevActionType = ACTIONTYPE;
				}
				ACTIONTYPE = 3;
				ModifyReferral modiReferral = new ModifyReferral();
				modiReferral.setToken(Config.APP_TOKEN);
				modiReferral.setUser_id(Config.APP_USERID);
				// A refusal sends no contents, only the token, the user id and condition 3.
				modiReferral.setCondition(ACTIONTYPE);
				PostMsg(69,JSON.toJSONString(modiReferral), false);
			}
		}
		
	}
}
