package com.selnono.yisheng.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.selnono.yisheng.R;

/**
 * Pop-up with one 转发 (forward) button over a long-pressed questionnaire answer. The screen sets
 * dialogOnclickInterface to act on the press.
 */
public class TransportSaqDialog extends Dialog {

	public IDialogOnclickInterface dialogOnclickInterface;

	public TransportSaqDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.find_transport_saq);
		findViewById(R.id.transport_saq).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogOnclickInterface != null) {
					dialogOnclickInterface.transport_saq_click();
				}
			}
		});
	}

	public interface IDialogOnclickInterface {
		void transport_saq_click();
	}
}
