/*
 * Shows the doctor's intake request text and whether referrals are being accepted, and opens
 * ReferralRequestEdit to change them. A successful edit updates the local fields, redraws the
 * screen, and passes the same result intent on to this screen's caller.
 */
package com.selnono.yisheng.ui.online.referral;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;

/**
 * 我的接诊需求: extras REQUSTSTR, STATUS (1 接收转诊); 修改交给 ReferralRequestEdit, 其结果原样返回
 */
public class ReferralRequestDetails extends BaseActivity {
	private final int REFERRALEDIT = 1;
	private TextView requestTxt, statusTxt;
	private String requestStr;
	private int status;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.online_referral_request_details);
		requestTxt = (TextView) findViewById(R.id.referral_request_edit_txt);
		statusTxt = (TextView) findViewById(R.id.referral_request_edit_refuse);
		Button edit = (Button) findViewById(R.id.referral_request_edit_submit);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			requestStr = bundle.getString("REQUSTSTR");
			status = bundle.getInt("STATUS", 0);
		}
		show();
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReferralRequestDetails.this, ReferralRequestEdit.class);
				intent.putExtra("REQUSTSTR", requestStr);
				intent.putExtra("STATUS", status);
				startActivityForResult(intent, REFERRALEDIT);
			}
		});
	}

	void show() {
		// Empty or missing text shows a placeholder. Any STATUS other than 1, including the
		// default 0, reads as not accepting.
		requestTxt.setText(CommonUtils.stringIsNullOrEmpty(requestStr) ? "暂未填写接诊需求" : requestStr);
		statusTxt.setText(status == 1 ? "正在接收转诊" : "未接收转诊");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == REFERRALEDIT && data != null) {
			// Each value falls back to what is shown now: a missing STATUS keeps the old status,
			// and empty CONTENTS keeps the old text.
			status = data.getIntExtra("STATUS", status);
			if (!CommonUtils.stringIsNullOrEmpty(data.getStringExtra("CONTENTS"))) {
				requestStr = data.getStringExtra("CONTENTS");
			}
			show();
			// The edit's intent is reused as this screen's result, so the caller gets the same
			// STATUS and CONTENTS extras.
			setResult(RESULT_OK, data);
		}
	}
}
