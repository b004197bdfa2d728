/*
 * Action-sheet activity that receives a client's ids, diagnosis and name as extras and, on
 * confirm, forwards the same four keys to ClientMedicalTransport before closing; cancel, or any
 * touch the activity itself receives, just closes it.
 */
package com.selnono.yisheng.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.client.ClientMedicalTransport;

public class ExitDialogTransport extends BaseActivity {

	int clientid;
	String clientname;
	String diagnose;
	int mid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client_transpond_actionsheet);
		Bundle extras = getIntent().getExtras();
		// Without extras mid stays 0, so logout only finishes.
		if(extras!=null){
			 mid = extras.getInt("HID");
			clientid = extras.getInt("CLIENTID");
			 diagnose = extras.getString("DIANOS");
			 clientname = extras.getString("CNAME");
		}
		}
	
	public void logout(View v){
		if(mid>0){
			Intent newd = new Intent(this, ClientMedicalTransport.class);
			// Keys must match those read in onCreate, including the spelling DIANOS.
			newd.putExtra("CLIENTID",clientid);
			newd.putExtra("HID",mid );
			newd.putExtra("DIANOS",diagnose );
			newd.putExtra("CNAME",clientname );
			startActivity(newd);
		}
		finish();
	}
	
	public void cancel(View v){
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) { 
		finish();
	 return true;
	}
}
