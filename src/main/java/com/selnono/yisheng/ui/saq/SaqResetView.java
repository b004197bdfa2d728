/*
 * Lets the user edit a questionnaire's title and description, which arrive as the "title" and
 * "expain" extras and go back to the caller under the same keys with RESULT_OK. The fields are
 * filled and the submit button is wired only when the launching intent carries extras.
 */
package com.selnono.yisheng.ui.saq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;

/* 修改问卷 */
public class SaqResetView extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.randsaq_reset);
		final EditText edname = (EditText) findViewById(R.id.saq_createname);
		final EditText ed_des = (EditText) findViewById(R.id.saq_createdes);

		final Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			final String title = bundle.getString("title");
			final String expain = bundle.getString("expain");
			edname.setText(title);
			ed_des.setText(expain);
			// Puts the cursor at the end of the prefilled text so the user can keep typing from
			// there.
			edname.setSelection(title.length());
			ed_des.setSelection(expain.length());
			Button btnSubmit = (Button) this.findViewById(R.id.saq_btncreate);
			btnSubmit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = edname.getText().toString();
					// An empty title blocks submission: a toast is shown and the screen stays open
					// with nothing returned.
					if (CommonUtils.stringIsNullOrEmpty(name))
						CommonUtils.TostMessage(SaqResetView.this, "请输入标题");
					else {
						String description = ed_des.getText().toString();
						// An empty description is allowed and is normalised to an empty string
						// before it is returned.
						if (CommonUtils.stringIsNullOrEmpty(description))
							description = "";

						Intent intent = new Intent();
						intent.putExtra("title", name);
						intent.putExtra("expain", description);
						// The caller reads the edited values back from this intent under the same
						// two keys it sent.
						setResult(RESULT_OK, intent);
						finish();
					}

				}
			});
		}
	}

}
