/*
 * Edits the doctor's summary or signature, chosen by the "type" extra ("intr" or "sign"), and
 * saves it to the server. onCreate fills the editor from Config.DOC_PERSON. The confirm click
 * builds a UserInfoDetail with token, user id and the edited field, and PostMsg sends it on an
 * AppJsonNetComThread behind a progress dialog. Only when the reply's error code is 0 does the
 * handler copy the sent value into Config.DOC_PERSON, hand it on for storage and finish with
 * RESULT_OK.
 */
package com.selnono.yisheng.ui.my;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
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

/**
 * 编辑个人简介或个性签名
 * 
 */
public class MyIntro extends BaseActivity {

	String str = null;
	/**
	 * Built anew on each confirm click; on success the handler reads the sent value back from it,
	 * so what is stored locally matches what the server received.
	 */
	UserInfoDetail userDetail;
	private AppJsonNetComThread netComThread;
	private ProgressDialog progDialog = null;
	/**
	 * Any message first dismisses the dialog. A value of 0 is reported as a network failure. A
	 * value of 5, the same number PostMsg passes to setCmdIndex, means the reply is read from
	 * getRetnString.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			progDialog.dismiss();
			if (msg.what == 0) {
				CommonUtils.TostMessage(MyIntro.this, "保存失败 请检查网络连接");
			} else if (msg.what == 5) {
				BaseError error = JSON.parseObject(
						netComThread.getRetnString(), BaseError.class);
				if (error.getErrcode() != 0) {
					CommonUtils.TostMessage(MyIntro.this, "保存失败:"
							+ error.getErrmsg());

				} else {
					if (str.equals("intr")) {
						// Empty input was sent as the literal "null", so it is turned back into an
						// empty string before being stored locally.
						if (userDetail.getSummary().equals("null")) {
							Config.DOC_PERSON.summary = "";
						} else
							Config.DOC_PERSON.summary = userDetail.getSummary();
					} else if (str.equals("sign")) {
						if (userDetail.getSign().equals("null")) {
							Config.DOC_PERSON.sign = "";
						} else
							Config.DOC_PERSON.sign = userDetail.getSign();
					}

					// Hands the whole updated profile, serialized as JSON, to MDApplication for
					// storage.
					MDApplication.getInstance().setDocPersonString(
							JSON.toJSONString(Config.DOC_PERSON));
					CommonUtils.TostMessage(MyIntro.this, "保存成功");
					setResult(RESULT_OK);
					finish();

				}
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_intro);
		progDialog = new ProgressDialog(this);

		Intent intent = getIntent();
		str = intent.getExtras().getString("type");
		final TextView tip = (TextView) findViewById(R.id.reg_step_tip);
		TextView tvok = (TextView) findViewById(R.id.my_specok);
		final EditText editText = (EditText) findViewById(R.id.my_specialty);
		if (str == null) {

		} else {
			if (str.equals("intr")) {
				editText.setText(Config.DOC_PERSON.summary);
				editText.setSelection(Config.DOC_PERSON.summary.length());
			} else if (str.equals("sign")) {
				tip.setText("个性签名");
				// Signatures are capped at 20 characters, while the summary gets no length filter
				// here.
				editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						20) });
				editText.setText(Config.DOC_PERSON.sign);
				editText.setHint("请输入您的个性签名(不超过20字)");
				editText.setSelection(Config.DOC_PERSON.sign.length());
			}

			tvok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (str.equals("intr")) {
						String intro = editText.getText().toString();
						userDetail = new UserInfoDetail();
						userDetail.setToken(Config.APP_TOKEN);
						userDetail.setUser_id(Config.APP_USERID);
						// Empty or null input is sent as the string "null". For example, clearing
						// the box sends summary "null", and the handler later stores "" locally.
						if (CommonUtils.stringIsNullOrEmpty(intro)) {
							intro = "null";
						}
						userDetail.setSummary(intro);
					} else if (str.equals("sign")) {
						String sign = editText.getText().toString();
						userDetail = new UserInfoDetail();
						userDetail.setToken(Config.APP_TOKEN);
						userDetail.setUser_id(Config.APP_USERID);
						if (CommonUtils.stringIsNullOrEmpty(sign)) {
							sign = "null";
						}
						userDetail.setSign(sign);
					}

					PostMsg(userDetail);
				}
			});
		}

	}

	private void PostMsg(UserInfoDetail uf) {
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(5);
		netComThread.SetJsonStr(JSON.toJSONString(uf));
		netComThread.start();
		progDialog.setMessage("正在保存...");
		progDialog.show();
	}

}
