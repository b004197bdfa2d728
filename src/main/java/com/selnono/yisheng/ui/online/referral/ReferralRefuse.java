/*
 * Screen where a doctor enters a reason and refuses a referral application. The REFDETAIL JSON
 * supplies the patient and sending doctor for the request, and the name and contents for the
 * follow-up message. PostMsg posts the request on a network thread. handler, on the main thread,
 * notifies the sending doctor and closes the screen with RESULT_OK once the server reports no
 * error.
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

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.referral.ReferralDetail;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.referral.ReferralApply;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.MessageUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

/**
 * 拒绝转诊: extras APPLYID, LOGO (患者头像), REFDETAIL (转诊单 JSON); 成功后通知发起医生并返回 RESULT_OK
 */
public class ReferralRefuse extends BaseActivity {
	private EditText reasonEdit;
	private int APPLYID;
	private String plogo;
	private ReferralDetail refDetail;
	AppJsonNetComThread netComThread;
	CustomProgressDialog progDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.online_referral_refuse);
		reasonEdit = (EditText) findViewById(R.id.referral_request_edit_txt);
		Button submit = (Button) findViewById(R.id.referral_request_edit_submit);
		Bundle bundle = getIntent().getExtras();
		// Without the detail JSON nothing can be sent, so the screen closes. The return keeps the
		// rest of onCreate from running with refDetail still null.
		if (bundle == null || CommonUtils.stringIsNullOrEmpty(bundle.getString("REFDETAIL"))) {
			finish();
			return;
		}
		APPLYID = bundle.getInt("APPLYID");
		plogo = bundle.getString("LOGO");
		refDetail = JSON.parseObject(bundle.getString("REFDETAIL"), ReferralDetail.class);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReferralApply apply = new ReferralApply();
				apply.setToken(Config.APP_TOKEN);
				apply.setUser_id(Config.APP_USERID);
				apply.setRefer_apply_id(APPLYID);
				apply.setCondition(3);
				apply.setPat_id(refDetail.getPatient_id());
				apply.setDoc_id(refDetail.getSend_doc_id());
				// The reason is sent as typed and is not checked for empty text.
				apply.setRefusal_reason(reasonEdit.getText().toString());
				PostMsg(71, JSON.toJSONString(apply));
			}
		});
	}

	Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// progDialog exists here because messages only come from threads started in PostMsg,
			// which creates the dialog first.
			progDialog.dismiss();
			if (msg.what == 0) {
				CommonUtils.TostMessage(ReferralRefuse.this, "请求服务器失败 请检查网络连接");
			} else if (msg.what == 71) {
				BaseError basedata = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
				if (basedata.getErrcode() != 0) {
					CommonUtils.TostMessage(ReferralRefuse.this, basedata.getErrmsg());
				} else {
					// The reason is read from the field again, so the message carries the text as
					// it stands when the reply arrives.
					MessageUtils.sendReferralMsg(refDetail.getSend_doc_id(), APPLYID, refDetail.getReal_name(), plogo,
							refDetail.getContents(), 3, reasonEdit.getText().toString());
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	};

	private void PostMsg(int cmdid, String postring) {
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
		// Pending replies are dropped so that none runs after the activity is gone.
		handler.removeCallbacksAndMessages(null);
	}
}
