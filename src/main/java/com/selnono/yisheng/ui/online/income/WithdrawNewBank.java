/*
 * Form for binding a bank card for withdrawals, or, when opened with ISDELETE and a BANK JSON
 * extra, a read-only view of an existing card offering to unbind it. Bank name and province/city
 * are picked on BankResearchList screens, and confirmations go through AlertDialog; all results
 * come back through onActivityResult, keyed by the request-code constants. The holder name starts
 * as the account's real name and becomes editable only after the user confirms using someone
 * else's card. Submitting validates the fields and posts request 77 on a worker thread behind a
 * progress dialog. A positive account_id in the reply returns the card to the caller as JSON;
 * unbinding returns isdelete and the card's account_id instead.
 */
package com.selnono.yisheng.ui.online.income;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.income.BankCard;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

public class WithdrawNewBank extends BaseActivity {

/**
 * Request codes for startActivityForResult; the bank-name and address pickers pass the literals 1
 * and 2, which must stay equal to the first two constants.
 */
private final int SELECTBANKNAME = 1, SELECTBANKADRESS = 2, SELECTENABLENAME = 3, DELETEBANK = 4;
private EditText edBankNumber;
private EditText tvBankDetails;
private EditText tvPname;
private TextView tvBankName;
private TextView tvAddress;
private TextView tvTitle;
private Button btnOk;
private RelativeLayout layoutBankName;
private RelativeLayout layoutAddress;
private Button btnDelete;
AppJsonNetComThread netComThread;
CustomProgressDialog progDialog;
/**
 * Set only in delete mode, parsed from the BANK extra; it stays null otherwise, and the
 * holder-name default below depends on that.
 */
private BankCard bankcard;
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.income_w_new_bank);
	tvTitle = (TextView) findViewById(R.id.w_new_bank_title);
	edBankNumber = (EditText) findViewById(R.id.tv_bankcar_num);
	layoutBankName = (RelativeLayout) findViewById(R.id.layout_bankcar_name);
	tvBankName = (TextView) findViewById(R.id.tv_bankcar_name);
	tvBankDetails = (EditText) findViewById(R.id.tv_bankcar_name_details);
	tvPname = (EditText) findViewById(R.id.tv_bankcar_people);
	layoutAddress = (RelativeLayout) findViewById(R.id.layout_bankcar_address);
	tvAddress = (TextView) findViewById(R.id.tv_bankcar_address);
	btnOk = (Button) findViewById(R.id.new_bank_nextbtn);
	btnDelete = (Button) findViewById(R.id.new_bank_deletebtn);
	Bundle bundle = getIntent().getExtras();
	if (bundle != null) {
		boolean isdelete = bundle.getBoolean("ISDELETE", false);
		// Both enabled and focusable are cleared so the fields can neither be typed into nor
		// opened as pickers.
		if (isdelete) {
			edBankNumber.setEnabled(false);
			edBankNumber.setFocusable(false);
			tvBankDetails.setEnabled(false);
			tvBankDetails.setFocusable(false);
			tvPname.setEnabled(false);
			tvPname.setFocusable(false);
			layoutBankName.setEnabled(false);
			layoutBankName.setFocusable(false);
			layoutAddress.setEnabled(false);
			layoutAddress.setFocusable(false);
			String bankjson = bundle.getString("BANK");
			bankcard = JSON.parseObject(bankjson, BankCard.class);
			tvTitle.setText("银行卡");
			edBankNumber.setText(bankcard.getCard_number());
			// Same mapping as on submit: opening_address holds the bank name, card_address the
			// branch.
			tvBankName.setText(bankcard.getOpening_address());
			tvBankDetails.setText(bankcard.getCard_address());
			tvPname.setText(bankcard.getCard_name());
			// In this mode province and city are joined with a space, while a picked address is
			// joined with a comma.
			tvAddress.setText(bankcard.getCard_province() + " " + bankcard.getCard_city());
			btnDelete.setVisibility(View.VISIBLE);
			btnOk.setVisibility(View.GONE);
		}
	}
	btnDelete.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Unbinding happens only if this dialog comes back with RESULT_OK under DELETEBANK.
			Intent intent = new Intent(WithdrawNewBank.this, AlertDialog.class);
			intent.putExtra("cancel", true);
			intent.putExtra("titleIsCancel", true);
			intent.putExtra("msg", "确定要解绑该银行卡信息？");
			startActivityForResult(intent, DELETEBANK);

		}
	});
	layoutBankName.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(WithdrawNewBank.this, BankResearchList.class);
			intent.putExtra("LEAVE", 14);// 选择银行名称
			// Literal 1 equals SELECTBANKNAME, so the picked name lands in that case of
			// onActivityResult.
			startActivityForResult(intent, 1);

		}
	});
	layoutAddress.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent itad = new Intent(WithdrawNewBank.this, BankResearchList.class);
			itad.putExtra("LEAVE", 12);// 省会城市
			// Literal 2 equals SELECTBANKADRESS.
			startActivityForResult(itad, 2);

		}
	});
	// Outside delete mode the holder field starts with the account's real name. It stays
	// non-editable until the user confirms using another person's card.
	tvPname.setFocusable(false);
	if (bankcard == null) {
		tvPname.setText(Config.DOC_PERSON.real_name);
	}
	tvPname.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Once the user has agreed, taps no longer prompt and the field behaves as a normal
			// editable text box.
			if (!EnableModifyName) {
				Intent intent = new Intent(WithdrawNewBank.this, AlertDialog.class);
				intent.putExtra("cancel", true);
				intent.putExtra("OK", "确认");
				intent.putExtra("CANCEL", "取消");
				intent.putExtra("titleIsCancel", true);
				intent.putExtra("changeboolean", false);
				intent.putExtra("msg", "为保障您的资金安全，使用非您本人的银行卡需要小麦人工审核，是否确定使用他人的银行卡？");
				startActivityForResult(intent, SELECTENABLENAME);
			}
		}
	});
	btnOk.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String cardnumber = edBankNumber.getText().toString();
			String bankname = tvBankName.getText().toString();
			String bankdeatil = tvBankDetails.getText().toString();
			String carname = tvPname.getText().toString();
			String address = tvAddress.getText().toString();
			// 判断银行卡信息是否合格
			if (CommonUtils.stringIsNullOrEmpty(cardnumber)) {
				CommonUtils.TostMessage(WithdrawNewBank.this, "请输入卡号");

			} else if (cardnumber.length() < 8) {
				CommonUtils.TostMessage(WithdrawNewBank.this, "请输入正确的银行卡号");
			} else if (CommonUtils.stringIsNullOrEmpty(bankname)) {
				CommonUtils.TostMessage(WithdrawNewBank.this, "所属银行不能为空");

			} else if (CommonUtils.stringIsNullOrEmpty(bankdeatil)) {
				CommonUtils.TostMessage(WithdrawNewBank.this, "开户行不能为空");
			} else if (CommonUtils.stringIsNullOrEmpty(carname)) {
				CommonUtils.TostMessage(WithdrawNewBank.this, "持有人不能为空");
			} else if (CommonUtils.stringIsNullOrEmpty(address)) {
				CommonUtils.TostMessage(WithdrawNewBank.this, "开户所在地不能为空");
			} else {
				// Kept in a field so the handler can add the server's account_id to the same
				// object before returning it.
				AddBankCard = new BankCard();
				AddBankCard.setToken(Config.APP_TOKEN);
				AddBankCard.setUser_id(Config.APP_USERID);
				AddBankCard.setCard_number(cardnumber);
				AddBankCard.setOpening_address(bankname);
				AddBankCard.setCard_address(bankdeatil);
				AddBankCard.setCard_name(carname);
				// The address is sent as the displayed text, for example "province,city" after a
				// pick.
				AddBankCard.setCard_province_city(address);
				PostMsg(77, JSON.toJSONString(AddBankCard), false);
			}
		}
	});

}

@Override
protected void onResume() {
	super.onResume();
}

private BankCard AddBankCard = null;
@Override
protected void onDestroy() {
	super.onDestroy();
	handler.removeCallbacksAndMessages(null);
	// Closes a dialog still showing so it does not outlive the activity.
	if (progDialog != null) progDialog.dismiss();
}

/**
 * Set once the user confirms using another person's card; never reset while this screen lives.
 */
private boolean EnableModifyName = false;
Handler handler = new Handler(Looper.myLooper()) {
	@Override
	public void handleMessage(Message msg) {
		// PostMsg creates the dialog before starting the thread, so it exists when any reply
		// arrives; it is dismissed for every outcome.
		progDialog.dismiss();
		if (msg.what == 0) {
			CommonUtils.TostMessage(WithdrawNewBank.this, "请求服务器失败 请检查网络连接");
		} else if (msg.what == 77) {
			BaseError basedata = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
			if (basedata.getErrcode() != 0) {
				CommonUtils.TostMessage(WithdrawNewBank.this, basedata.getErrmsg());
			} else {
				if (CommonUtils.checkNetString(basedata.getResponse())) {
					JSONObject CheckJosn = JSON.parseObject(basedata.getResponse());
					if (CheckJosn.containsKey("account_id")) {
						int accountid = CheckJosn.getIntValue("account_id");
						// A missing or non-positive account_id leaves the screen open with no
						// message.
						if (accountid > 0) {
							AddBankCard.setAccount_id(accountid);
							Intent data = new Intent();
							// The caller receives the submitted card, now carrying its account_id,
							// under "BANK".
							data.putExtra("BANK", JSON.toJSONString(AddBankCard));
							setResult(RESULT_OK, data);
							finish();
						}
					}
				}
			}
		}
	}
};

// 发送协议方法
private void PostMsg(int cmdid, String postring, boolean cancelAble) {
	// One dialog is created and reused for later submits, so cancelAble takes effect only on the
	// first call.
	if (progDialog == null) {
		progDialog = new CustomProgressDialog(this);
		progDialog.setCanceledOnTouchOutside(cancelAble);

	}
	// A new thread per submit; the handler reads its reply through netComThread.
	netComThread = new AppJsonNetComThread(handler);
	netComThread.setCmdIndex(cmdid);
	netComThread.SetJsonStr(postring);
	netComThread.start();
	progDialog.show();
}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Cancelled results are ignored, so declining the other-person prompt keeps the holder field
	// locked.
	if (resultCode == RESULT_OK) {
		switch (requestCode) {
		case SELECTBANKNAME:// 选择银行名称
			tvBankName.setText(data.getStringExtra("BANKNAME"));
			break;
		case SELECTBANKADRESS:// 选择银行地址
			// Joined with a comma, for example "province,city", and sent in that form on submit.
			tvAddress.setText(data.getStringExtra("provincename") + "," + data.getStringExtra("cityname"));
			break;
		case SELECTENABLENAME:
			EnableModifyName = true;
			tvPname.setEnabled(true);
			tvPname.setFocusable(true);
			tvPname.setFocusableInTouchMode(true);
			break;
		case DELETEBANK:// 执行删除银行账号
			Intent intent = new Intent();
			intent.putExtra("isdelete", true);
			// bankcard is parsed only in delete mode, the mode in which the delete button is made
			// visible.
			intent.putExtra("bankId", bankcard.getAccount_id());
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

}
}
