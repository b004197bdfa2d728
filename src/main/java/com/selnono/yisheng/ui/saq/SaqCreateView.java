/*
 * Starts a new questionnaire by taking a title and an optional description, then opens SaqAddView.
 * Titles are checked against issues loaded once from IssueTable in onCreate, so issues saved after
 * this screen opened aren't seen.
 */
package com.selnono.yisheng.ui.saq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.selnono.yisheng.R;
import com.selnono.yisheng.db.AnswerTable;
import com.selnono.yisheng.db.IssueTable;
import com.selnono.yisheng.db.QuestionTable;
import com.selnono.yisheng.domain.Issue;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.List;

public class SaqCreateView extends BaseActivity{
    private IssueTable issTable;
    private AnswerTable answerTable;
    private QuestionTable quesTable;
    private List<Issue> listissue;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
         this.setContentView(R.layout.randsaq_create);
         final EditText edname=(EditText) findViewById(R.id.saq_createname);
         final EditText ed_des=(EditText) findViewById(R.id.saq_createdes);
         issTable=new IssueTable(this);
         answerTable=new AnswerTable(this);
         quesTable=new QuestionTable(this);
         // Loaded once here and reused on every submit click.
         listissue=issTable.GetAllIssue();
         Button btnSubmit=(Button)findViewById(R.id.saq_btncreate);
         btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String name=edname.getText().toString();
				if(!CommonUtils.stringIsNullOrEmpty(name))
				{
					for(Issue iss:listissue)
					{
						// The comparison is exact and case-sensitive, so a title that differs only
						// in spacing or letter case passes.
						if(iss.getTitle().equals(name))
						{
							CommonUtils.TostMessage(SaqCreateView.this, "该标题已存在，请重新输入");
							return;
						}
					}
					String description=ed_des.getText().toString();
					// A blank description is passed on as an empty string under "expain".
					if(CommonUtils.stringIsNullOrEmpty(description))
					{
						description="";
					}
					Intent intent=new Intent(SaqCreateView.this,SaqAddView.class);
					intent.putExtra("title", name);
					intent.putExtra("expain", description);
					startActivity(intent);
					// finish() removes this screen from the back stack, so backing out of
					// SaqAddView skips it.
					finish();
				}
				else
				{
					CommonUtils.TostMessage(SaqCreateView.this, "请输入标题");
				}
			}
		});
		
	}
}
