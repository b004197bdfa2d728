/*
 * Registration-finished screen whose single button opens MainActivity with the home category and
 * no transition animation, then finishes itself so back does not return here.
 */
package com.selnono.yisheng.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.selnono.yisheng.MainActivity;
import com.selnono.yisheng.R;

/**
 * 说明 注册完成后提示界面
 * 
 * @Title: RegisterSuccess.java
 * @Package com.selnono.yisheng.ui
 */
public class RegisterSuccess extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_finish);

		Button btnGo = (Button) findViewById(R.id.btnregister_enter);

		btnGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent itdIntent = new Intent(RegisterSuccess.this,
						MainActivity.class);
				itdIntent.addCategory(Intent.CATEGORY_HOME);
				itdIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(itdIntent);
				finish();
			}
		});

	}

}
