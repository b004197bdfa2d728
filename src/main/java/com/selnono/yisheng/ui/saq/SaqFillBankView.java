/*
 * Builds a free-text question. The user enters a title and picks single-line or multi-line input
 * in a dialog. Submit returns the Question as JSON under "QUESTION" with RESULT_OK. The selectindx
 * field is the state shared between the dialog and the submit handler.
 */
package com.selnono.yisheng.ui.saq;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.Question;
import com.selnono.yisheng.enums.QuestionTypeEnum;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;

public class SaqFillBankView extends BaseActivity {
	/**
	 * 0 means single-line and 1 multi-line; it starts at 0, so submitting without opening the
	 * dialog gives a 单行文本 question.
	 */
	int selectindx=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.randsaq_fillbank_ui);
		final EditText edname=(EditText) findViewById(R.id.saqfill_name);
		RelativeLayout rtltype=(RelativeLayout)findViewById(R.id.saqfill_info_type);
		final Button btnsure=(Button)findViewById(R.id.saqfill_btnsure);
		final TextView tvtype=(TextView)findViewById(R.id.saqfill_list_msg);
		rtltype.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// The cancel button has no listener, so it only closes the dialog and selectindx
				// and the label stay unchanged.
				new AlertDialog.Builder(SaqFillBankView.this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(new String[]{"单行","多行"}, selectindx,new DialogInterface.OnClickListener(){									  
					  public void onClick(DialogInterface dialog,int which){
						  selectindx=which;
						  if(selectindx==0)
						  {
							  tvtype.setText("单行文本");
						  }
						  else
						  {
							  tvtype.setText("多行文本");
						  }
						  dialog.dismiss();
					  }
				  } 				  		
				).setNegativeButton("取消", null).show();
			}
		});	
		btnsure.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				String name=edname.getText().toString();
				if(CommonUtils.stringIsNullOrEmpty(name))
				{
					CommonUtils.TostMessage(SaqFillBankView.this, "请输入标题名称");
					return;
				}
				Question question=new Question();
				question.setTitle(name);
				// Any value other than 0 maps to 多行文本.
				if(selectindx==0)
				{
					question.setQuestion_type(QuestionTypeEnum.单行文本.getIndex());
				}
				else
				{
					question.setQuestion_type(QuestionTypeEnum.多行文本.getIndex());
				}
				Intent intent=new Intent();
				intent.putExtra("QUESTION", JSON.toJSONString(question));
				setResult(RESULT_OK, intent);
				finish();
			}
		});	
	}

	

}
