package com.selnono.yisheng.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selnono.yisheng.R;

/**
 * 提示框, started for a result. Extras: msg, title (shown unless titleIsCancel), cancel (shows the
 * cancel button), OK / CANCEL (button texts), editTextShow with editTextStr, editTextlength and
 * inputType for an input line. OK returns RESULT_OK with the typed text as "edittext" and the
 * caller's "position"; cancel returns RESULT_CANCELED. With changeboolean the two answers swap:
 * the CANCEL button returns RESULT_OK and the OK button RESULT_CANCELED.
 */
public class AlertDialog extends Activity {
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_dialog);
		final Intent intent = getIntent();
		TextView title = (TextView) findViewById(R.id.title);
		TextView msg = (TextView) findViewById(R.id.message);
		editText = (EditText) findViewById(R.id.alert_edit);
		Button ok = (Button) findViewById(R.id.btn_ok);
		Button cancel = (Button) findViewById(R.id.btn_cancel);

		if (intent.getBooleanExtra("titleIsCancel", false)) {
			title.setVisibility(View.GONE);
		} else if (intent.getStringExtra("title") != null) {
			title.setText(intent.getStringExtra("title"));
		}
		String message = intent.getStringExtra("msg");
		if (message == null || message.length() == 0)
			msg.setVisibility(View.GONE);
		else
			msg.setText(message);
		if (intent.getBooleanExtra("editTextShow", false)) {
			editText.setVisibility(View.VISIBLE);
			if (intent.hasExtra("inputType"))
				editText.setInputType(intent.getIntExtra("inputType", 0));
			int length = intent.getIntExtra("editTextlength", 0);
			if (length > 0)
				editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
			if (intent.getStringExtra("editTextStr") != null) {
				editText.setText(intent.getStringExtra("editTextStr"));
				editText.setSelection(editText.getText().length());
			}
		}
		if (intent.getStringExtra("OK") != null)
			ok.setText(intent.getStringExtra("OK"));
		if (intent.getStringExtra("CANCEL") != null)
			cancel.setText(intent.getStringExtra("CANCEL"));
		if (!intent.getBooleanExtra("cancel", false))
			cancel.setVisibility(View.GONE);
		if (intent.getBooleanExtra("changeboolean", false)) {
			Button swap = ok;
			ok = cancel;
			cancel = swap;
		}

		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("edittext", editText.getText().toString());
				data.putExtra("position", intent.getIntExtra("position", -1));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
