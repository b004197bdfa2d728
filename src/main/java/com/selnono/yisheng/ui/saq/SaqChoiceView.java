/*
 * Builds a single- or multiple-choice question from a title and a growing list of option fields,
 * and returns it to the caller as JSON. The "SINGLE" extra fixes the question type and heading.
 * Two option fields are there at the start, the add button inserts more, and submit reads them
 * back by position. Option fields and divider lines are always inserted in pairs just before the
 * container's last child, and the submit loop depends on that alternation.
 */
package com.selnono.yisheng.ui.saq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.saq.saq_addchoice_adapter;
import com.selnono.yisheng.domain.Question;
import com.selnono.yisheng.enums.QuestionTypeEnum;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SaqChoiceView extends BaseActivity{
	saq_addchoice_adapter choiceAdapter;
	/**
	 * Created in onCreate with only its type set; the title and options are filled in at submit.
	 */
	Question question;
	LinearLayout LinMain;
	ListView lvitem;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.randsaq_choice_ui);
		Bundle bundle=this.getIntent().getExtras();
		// Without extras question stays null and no listeners are attached, so the buttons do
		// nothing.
		if(bundle!=null)
		{
			question=new Question();
		    boolean singlechoice=bundle.getBoolean("SINGLE");
		    TextView tvtitle=(TextView) findViewById(R.id.saqchoice_title);
		    if(singlechoice==true)
		    {
		    	tvtitle.setText("单选");
		    	question.setQuestion_type(QuestionTypeEnum.单选.getIndex());
		    }
		    else{
		    	tvtitle.setText("多选");
		    	question.setQuestion_type(QuestionTypeEnum.多选.getIndex());
		    }
			LinMain=(LinearLayout)findViewById(R.id.choice_mianline);
			// Index getChildCount()-1 places each new view just before the last child, so that
			// trailing child stays at the bottom as rows are added.
			LinMain.addView(genSingleEditText(false),LinMain.getChildCount()-1);
			LinMain.addView(generateLineView(),LinMain.getChildCount()-1);
			LinMain.addView(genSingleEditText(false),LinMain.getChildCount()-1);
			LinMain.addView(generateLineView(),LinMain.getChildCount()-1);
			final EditText edname=(EditText)findViewById(R.id.saqchoice_name);
			ImageButton imaddButton=(ImageButton)findViewById(R.id.row_saqchoice_add);
			imaddButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LinMain.addView(genSingleEditText(true),LinMain.getChildCount()-1);
					LinMain.addView(generateLineView(),LinMain.getChildCount()-1);
				}
			});
			Button btnsubmit=(Button) findViewById(R.id.saqchoice_btnsure);
			btnsubmit.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					String name=edname.getText().toString();
					if(!CommonUtils.stringIsNullOrEmpty(name))
					{
						// With one trailing child and k option rows the count is 2k+1, so dividing
						// by 2 gives k. The even indexes 0, 2, and so on then land on the option
						// fields, and the trailing child at index 2k is skipped.
						int childsize=LinMain.getChildCount()/2;
						List<String> items=new ArrayList<String>();
						for(int i=0;i<childsize;i++)
						{
							EditText editText=(EditText) LinMain.getChildAt(i*2);
							String txtString=editText.getText().toString();
							// Blank options are dropped rather than rejected, so three fields with
							// one left empty still give two items.
							if(!CommonUtils.stringIsNullOrEmpty(txtString))
							{
								items.add(txtString);
							}
						}
						if(items.size()<2)
						{
							CommonUtils.TostMessage(SaqChoiceView.this, "请至少填写两个选项");
							return;
						}
						// Options are stored as a JSON array string, the form SaqAutoView parses
						// back from cand_item.
						question.setCand_item(JSON.toJSONString(items));	
						question.setTitle(name);
						Intent intent=new Intent();
					    intent.putExtra("QUESTION", JSON.toJSONString(question));
					    setResult(RESULT_OK, intent);
						finish();
					}
					else
					{
						CommonUtils.TostMessage(SaqChoiceView.this, "请输入标题名称");
					}
				}
			});
		}
	}
	public void refshView()
	{
		
	}
	/**
	 * enterfouse requests focus so a row added by the add button is ready for typing; the two
	 * starting rows are created without it.
	 */
	EditText genSingleEditText(boolean enterfouse)
	{
		EditText editText=new EditText(this);
		editText.setSingleLine(true);
		editText.setPadding(15,20,10,20);
		editText.setHintTextColor(getResources().getColor(R.color.hitcolor));
		editText.setHint("请输入选项名称");
		editText.setBackgroundResource(R.color.white);
		editText.setTextColor(getResources().getColor(R.color.black));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);   
		editText.setLayoutParams(lp);
		if(enterfouse){
			editText.requestFocus();
		}
		return editText;
	}
	/**
	 * Divider 1px tall with 15px side insets.
	 */
	View generateLineView()
	{
        View lineView=new View(this);
        LinearLayout.LayoutParams lpline = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,1);	
        lpline.leftMargin=15;
        lpline.rightMargin=15;
        lineView.setBackgroundResource(R.color.mybackground);
        lineView.setLayoutParams(lpline);
        return lineView;
	}
}
