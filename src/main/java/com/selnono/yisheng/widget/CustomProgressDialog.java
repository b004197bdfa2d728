package com.selnono.yisheng.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.selnono.yisheng.R;

/**
 * Small centred wait dialog: a spinner over a one-line message (customprogressdialog layout).
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.customprogressdialog);
	}

	public void setMessage(String msg) {
		TextView tvMsg = (TextView) findViewById(R.id.message);
		if (tvMsg != null) {
			tvMsg.setText(msg);
		}
	}
}
