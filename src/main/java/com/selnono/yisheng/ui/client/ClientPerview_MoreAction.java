package com.selnono.yisheng.ui.client;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.BaseActivity;

/**
 * 患者更多操作: an action sheet whose only action is deleting the patient. Delete returns
 * RESULT_OK and the caller confirms; cancel or a touch outside closes it.
 */
public class ClientPerview_MoreAction extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client_perview_topadd_view);
	}

	public void delete(View v) {
		setResult(RESULT_OK);
		finish();
	}

	public void cancel(View v) {
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
