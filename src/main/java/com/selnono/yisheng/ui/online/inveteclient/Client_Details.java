/*
 * Lets the user write a text description of a client, prefills it from the local DocGroup store
 * and posts it to the server as JSON. The submit listener builds a UserDesc and calls PostMsg,
 * which starts an AppJsonNetComThread that reports back through handler. On a zero errcode, the
 * handler writes the text to the local store (only when the friend id is positive), returns it to
 * the caller under "DESC" with RESULT_OK, and closes. onResume must create docGroup before the
 * handler can write to it; both depend on the same firend_id > 0 check.
 */
package com.selnono.yisheng.ui.online.inveteclient;

import android.content.Intent;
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
import com.selnono.yisheng.R;
import com.selnono.yisheng.db.DocGroup;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.user.UserDesc;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

public class Client_Details extends BaseActivity {

	int main_id;
	/**
	 * Stays 0 when no "FID" extra is passed, which turns off both the local read in onResume and
	 * the local write after a successful post.
	 */
	int firend_id = 0;
	String mobile;
	DocGroup docGroup;
	String clientdesc;
	AppJsonNetComThread netComThread;
	CustomProgressDialog progDialog;
	EditText editText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 绑定视图
		setContentView(R.layout.client_intro);

		Bundle bundle = getIntent().getExtras();
		// Without extras the activity closes at once and no listener is attached.
		if (bundle == null) {
			finish();
		} else {
			main_id = bundle.getInt("MID", -1);
			firend_id = bundle.getInt("FID", 0);
			mobile = bundle.getString("MOBILE");
			TextView submit = (TextView) findViewById(R.id.client_intro_specok);
			editText = (EditText) findViewById(R.id.client_intro_details);
			submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clientdesc = editText.getText().toString();
					// Empty or null text only shows a toast and nothing is sent.
					if (CommonUtils.stringIsNullOrEmpty(clientdesc)) {
						CommonUtils.TostMessage(Client_Details.this, "请填写描述信息");
					} else {
						UserDesc userDesc = new UserDesc();
						userDesc.setToken(Config.APP_TOKEN);
						userDesc.setUser_id(Config.APP_USERID);
						// Type id 1 matches the type passed to getDesc and UpdateDesc, so the
						// server and local records describe the same thing.
						userDesc.setType_id(1);
						userDesc.setDesc(clientdesc);
						userDesc.setFriend_id(firend_id);
						userDesc.setMobile(mobile);
						// Command index 52 is what the handler matches when the response arrives.
						PostMsg(52, JSON.toJSONString(userDesc), false);
					}
				}
			});

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(firend_id > 0){
			docGroup = new DocGroup(this);
			String desc = docGroup.getDesc(firend_id, 1, Config.APP_USERID);
			if (!CommonUtils.stringIsNullOrEmpty(desc)) {
				editText.setText(desc);
				// Puts the cursor after the prefilled text, e.g. a 12-character description gives
				// selection 12.
				editText.setSelection(desc.length());
			}	
		}
	}

	/**
	 * Built during construction on the main thread, so results posted by the network thread are
	 * handled on the UI thread.
	 */
	Handler handler = new Handler(Looper.myLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// Every message closes the dialog first: what 0 means the request failed, and any
			// value other than 0 or 52 only dismisses it.
			progDialog.dismiss();
			if (msg.what == 0) {
				CommonUtils.TostMessage(Client_Details.this, "请求服务器失败 请检查网络连接");
			} else if (msg.what == 52) {
				// netComThread is replaced on each post, so this reads the response of the latest
				// request.
				BaseError basedata = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
				if (basedata.getErrcode() != 0) {
					CommonUtils.TostMessage(Client_Details.this, basedata.getErrmsg());
				} else {
					if(firend_id > 0){
						docGroup.UpdateDesc(clientdesc, firend_id, 1, Config.APP_USERID);
					}
					
					CommonUtils.TostMessage(Client_Details.this, "提交成功");
					Intent intent=new Intent();
					intent.putExtra("DESC", clientdesc);
					setResult(RESULT_OK, intent);
					finish();
				}
			} 
		}
	};
	/**
	 * The dialog is created once and reused, so the cancelable flag only takes effect on the first
	 * call.
	 */
	private void PostMsg(int cmdid,String postring,boolean cancelAble) {
		if(progDialog == null){
			progDialog = new CustomProgressDialog(Client_Details.this);
			progDialog.setCancelable(cancelAble);
		}
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(cmdid);
		netComThread.SetJsonStr(postring);
		netComThread.start(); // 开始Post请求
		progDialog.show();
	}
}
