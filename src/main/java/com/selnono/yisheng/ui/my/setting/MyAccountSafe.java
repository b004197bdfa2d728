/*
 * Account-security menu with two entries. The phone-number row opens ChangeTelnum with request
 * code 1, and the password row opens MyAccountPwd without expecting a result. When the phone
 * change returns RESULT_OK, this screen passes that success up to its own caller as RESULT_OK with
 * ChangeTel set to true, then closes.
 */
package com.selnono.yisheng.ui.my.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.my.changetel.ChangeTelnum;

/**
 * 账户安全
 */
public class MyAccountSafe extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_account_safe);

		// 更换手机号
		RelativeLayout changePhone = (RelativeLayout) findViewById(R.id.rl_change_num);
		changePhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAccountSafe.this,
						ChangeTelnum.class);
				// Request code 1 is what onActivityResult checks for.
				startActivityForResult(intent, 1);
			}
		});

		// 修改密码
		RelativeLayout changePwd = (RelativeLayout) findViewById(R.id.rl_change_pwd);
		changePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itpwd = new Intent(MyAccountSafe.this, MyAccountPwd.class);
				startActivity(itpwd);
			}
		});
	}
	// 接受更换手机号成功信息
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the phone flow can reach this branch, because the password screen is started
		// without a request code.
		if (resultCode == RESULT_OK && requestCode == 1) {
			Intent intent = new Intent();
			intent.putExtra("ChangeTel", true);
			setResult(RESULT_OK,intent);
			finish();
		}
	}	
}
