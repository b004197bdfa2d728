/*
 * Collects a free-text name for an "other" choice and returns it as the activity result under
 * "data". The title and input hint are built from the "title" extra, and the save button checks
 * the text before finishing.
 */
package com.selnono.yisheng.ui.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;

public class StepOtherActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_other_ui);
		Bundle bundle = this.getIntent().getExtras();
		
		TextView txtTitle = (TextView) this.findViewById(R.id.other_title_text);
		TextView txtSave = (TextView) this.findViewById(R.id.other_specok);
		final EditText etenter = (EditText) this.findViewById(R.id.other_name);
		txtTitle.setText("其他" +  bundle.getString("title"));
		etenter.setHint("请输入" +  bundle.getString("title") + "名称");
		
		//错误提示处理
		txtSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String conString = etenter.getText().toString();
				// Null or empty input only shows a toast and keeps the screen open, so a caller
				// never receives an empty name.
				if (CommonUtils.stringIsNullOrEmpty(conString)) {
					CommonUtils.TostMessage(StepOtherActivity.this, "内容不能为空");
				}else {
					Intent itback = new Intent();
					itback.putExtra("data", conString);
					// SearchDepartment reads this "data" extra for request 22 and returns it as
					// the department.
					StepOtherActivity.this.setResult(RESULT_OK, itback);
					StepOtherActivity.this.finish();
				}
			}
		});
		
	}
	
}
