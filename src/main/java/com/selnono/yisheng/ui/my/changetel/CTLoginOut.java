/*
 * Confirmation screen shown after a phone number change. It displays the stored user name as the
 * new number, and both its button and the Back key open LoginActivityNew and finish this activity.
 */
package com.selnono.yisheng.ui.my.changetel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.LoginActivityNew;

/**
 * 修改手机号成功
 */
public class CTLoginOut extends Activity{
	private Button btnLoginout;
	private TextView tvNewPhone;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_change_phone_loginout);
		tvNewPhone = (TextView) findViewById(R.id.change_telnum_loginout_newtel);
		btnLoginout = (Button) findViewById(R.id.btn_changetel_loginout);
		// ChangeTelnumAntoCode sets the user name to the new number on success, so that is what
		// appears here. When the user name is null, the layout's own text stays.
		if(MDApplication.getInstance().getUserName()!=null){
			tvNewPhone.setText(MDApplication.getInstance().getUserName());
		}
		
		btnLoginout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CTLoginOut.this, LoginActivityNew.class);
				startActivity(intent);
				finish();
			}
		});
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
				Intent intent = new Intent(CTLoginOut.this, LoginActivityNew.class);
				startActivity(intent);
				finish();
		}
		// Back is not consumed, so after the login screen starts, the key still goes on to the
		// default handling.
		return super.onKeyDown(keyCode, event);
	}
}
