/*
 * Screen where a doctor writes a referral note for a patient and submits it. onCreate reads the
 * ids and names from the extras, and the patient's name and logo from the app's person info. The
 * submit listener builds a ReferralApply, and PostMsg sends it on a network thread whose reply
 * arrives in handler on the main thread. Only after the server reports no error does it message
 * the receiving doctor and close with RESULT_OK.
 */
package com.selnono.yisheng.ui.online.referral;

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
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.domain.referral.BaseReferralDoc;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.referral.ReferralApply;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.MessageUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

/**
 * 填写转诊单: extras PID (患者), DOCID (接诊医生), DOCNAME, REFERRAL (转诊中心里的医生 JSON);
 * 提交后给对方医生发送转诊申请消息
 */
public class ReferralMessageEdit extends BaseActivity {
	private EditText contentEdit;
	private TextView clientName, docName;
	private int PID, DOCID;
	/**
	 * The empty defaults give the name label and the later message blank text, not null, when no
	 * person info is found.
	 */
	private String pname = "", plogo = "";
	AppJsonNetComThread netComThread;
	CustomProgressDialog progDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.online_referral_message);
		clientName = (TextView) findViewById(R.id.online_referral_message_name);
		docName = (TextView) findViewById(R.id.referral_message_docname);
		contentEdit = (EditText) findViewById(R.id.referral_request_edit_txt);
		Button submit = (Button) findViewById(R.id.referral_request_edit_submit);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			PID = bundle.getInt("PID");
			DOCID = bundle.getInt("DOCID");
			String dname = bundle.getString("DOCNAME");
			String referral = bundle.getString("REFERRAL");
			// DOCNAME is used when present. The REFERRAL JSON is parsed only when DOCNAME is
			// missing and that JSON is present.
			if (CommonUtils.stringIsNullOrEmpty(dname) && !CommonUtils.stringIsNullOrEmpty(referral)) {
				dname = JSON.parseObject(referral, BaseReferralDoc.class).getReal_name();
			}
			docName.setText(dname);
		}
		MDGroups mgp = MDApplication.getInstance().getPersonInfo(PID, 1);
		if (mgp != null && mgp.clientPersion != null) {
			pname = mgp.clientPersion.real_name;
			plogo = mgp.clientPersion.logo;
		}
		clientName.setText(pname);

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String contents = contentEdit.getText().toString();
				// Text made only of spaces counts as empty and is rejected before any request. The
				// untrimmed text is what gets sent.
				if (CommonUtils.stringIsNullOrEmpty(contents.trim())) {
					CommonUtils.TostMessage(ReferralMessageEdit.this, "请填写转诊说明");
					return;
				}
				ReferralApply apply = new ReferralApply();
				apply.setToken(Config.APP_TOKEN);
				apply.setUser_id(Config.APP_USERID);
				apply.setCondition(1);
				apply.setDoc_id(DOCID);
				apply.setPat_id(PID);
				apply.setContents(contents);
				PostMsg(71, JSON.toJSONString(apply));
			}
		});
	}

	/**
	 * The handler is created while the activity is being constructed, so Looper.myLooper() is the
	 * main looper and handleMessage runs on the UI thread. A what of 0 means the request failed,
	 * and 71 matches the command index passed to PostMsg.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			progDialog.dismiss();
			if (msg.what == 0) {
				CommonUtils.TostMessage(ReferralMessageEdit.this, "请求服务器失败 请检查网络连接");
			} else if (msg.what == 71) {
				BaseError basedata = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
				if (basedata.getErrcode() != 0) {
					CommonUtils.TostMessage(ReferralMessageEdit.this, basedata.getErrmsg());
				} else {
					int applyid = 0;
					// refer_apply_id is read only when the response passes checkNetString;
					// otherwise 0 goes into the message.
					if (CommonUtils.checkNetString(basedata.getResponse())) {
						applyid = JSONObject.parseObject(basedata.getResponse()).getIntValue("refer_apply_id");
					}
					// 转诊申请消息发给接诊医生
					MessageUtils.sendReferralMsg(DOCID, applyid, pname, plogo, contentEdit.getText().toString(), 1, "");
					CommonUtils.TostMessage(ReferralMessageEdit.this, "操作成功");
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	};

	private void PostMsg(int cmdid, String postring) {
		// The dialog is made once and reused. Each submit starts a fresh thread and replaces
		// netComThread, and the handler reads its reply string from that field.
		if (progDialog == null) {
			progDialog = new CustomProgressDialog(this);
			progDialog.setCanceledOnTouchOutside(false);
		}
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(cmdid);
		netComThread.SetJsonStr(postring);
		netComThread.start();
		progDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping queued messages keeps a late reply from touching the dialog or finishing an
		// activity already destroyed.
		handler.removeCallbacksAndMessages(null);
	}
}
