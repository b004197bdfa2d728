/*
 * Small menu screen that returns its caller's position extra along with type 1 from delete_team or
 * type 2 from rename_team, then closes. Any touch that its views do not consume closes it without
 * setting a result.
 */
package com.selnono.yisheng.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.BaseActivity;

public class MyContextMenu extends BaseActivity {
	private int position;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.team_manager_type);
		// -1 when the caller passed no position; it is sent back unchanged.
		position = getIntent().getIntExtra("position", -1);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}



	public void delete_team(View v) {
		Intent intent = new Intent();
		intent.putExtra("position", position);
		// Type 1 marks delete and type 2, in rename_team, marks rename.
		intent.putExtra("type", 1);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void rename_team(View v) {
		Intent intent = new Intent();
		intent.putExtra("position", position);
		intent.putExtra("type", 2);
		setResult(RESULT_OK, intent);
		finish();
	}

}
