/*
 * Shows the title and description of the system questionnaire kept in Constant.SystemSaq. The
 * button opens SaqSystemView with that questionnaire's id under "ISSID" and closes this screen.
 */
package com.selnono.yisheng.ui.saq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selnono.yisheng.Constant;
import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.BaseActivity;

public class SaqSystemStartView extends BaseActivity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.randsaq_system);
		
		// With no system questionnaire there is nothing to show, so the screen closes at once, and
		// return stops the view setup below from reading it.
		if(Constant.SystemSaq==null){
			finish();
			return;
		}
			
		final TextView tvtitle=(TextView) findViewById(R.id.saq_system_title);
		final EditText edsummary=(EditText) findViewById(R.id.saq_system_summary);
		final Button btnset=(Button) findViewById(R.id.saq_system_ok);
		tvtitle.setText(Constant.SystemSaq.getDescription_title());
		edsummary.setText(Constant.SystemSaq.getDescription());
		btnset.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent(SaqSystemStartView.this,SaqSystemView.class);
				it.putExtra("ISSID", Constant.SystemSaq.getIssue_id());
				startActivity(it);
				// Closing here means going back from SaqSystemView does not return to this intro
				// screen.
				finish();
			}
		});
		
	}

}
