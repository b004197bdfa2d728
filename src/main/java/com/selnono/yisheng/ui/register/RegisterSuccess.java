/*
 * Shows the registration-finished screen. Its only button opens MainActivity with the home
 * category and no transition animation, then finishes this screen.
 */
package com.selnono.yisheng.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.selnono.yisheng.MainActivity;
import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.BaseActivity;

public class RegisterSuccess extends BaseActivity {	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_finish);
		Button btnGo=(Button)findViewById(R.id.btnregister_enter);
		btnGo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//进入主界面
				Intent itdIntent=new Intent(RegisterSuccess.this,MainActivity.class);

	            itdIntent.addCategory(Intent.CATEGORY_HOME);
	            itdIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	            startActivity(itdIntent);
	            // Finishing takes this screen off the back stack, so pressing back from the main
	            // screen does not return here.
	            finish();
			}
		});
	}
}
