/*
 * Collects a title for a rating question and returns it to the calling activity. A filled-in title
 * is stored in a Question of type QuestionTypeEnum.评价. That Question is returned as JSON under the
 * "QUESTION" extra with RESULT_OK. An empty title only shows a toast and keeps the screen open.
 */
package com.selnono.yisheng.ui.saq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.Question;
import com.selnono.yisheng.enums.QuestionTypeEnum;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;

public class SaqAssessmentView  extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws, so
		// this call has to stay above the next line.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.randsaq_assessment_ui);
		final EditText edname=(EditText) findViewById(R.id.saqass_name);
		Button btnsure=(Button)findViewById(R.id.saqass_btnsure);
		btnsure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String name=edname.getText().toString();
				// Returning here leaves the activity open with no result set, so the caller gets
				// nothing until a title is entered.
				if(CommonUtils.stringIsNullOrEmpty(name))
				{
					CommonUtils.TostMessage(SaqAssessmentView.this, "标题名称不能为空");
					return;
				}
				Question question=new Question();
				question.setQuestion_type(QuestionTypeEnum.评价.getIndex());
				question.setTitle(name);
				Intent intent=new Intent();
				intent.putExtra("QUESTION", JSON.toJSONString(question));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	

}
