/*
 * Lists four question kinds and opens the matching editor for the tapped row, then passes that
 * editor's result back to the caller and closes. Rows 0 and 1 both open SaqChoiceView, told apart
 * by the SINGLE extra; rows 2 and 3 open the fill-blank and assessment editors with their own
 * request codes.
 */
package com.selnono.yisheng.ui.saq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.my.my_list_adapter;
import com.selnono.yisheng.ui.BaseActivity;

/**
 * 问卷类型
 */
public class SaqTypeView extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.randsaqtype);
		// The label order must match the icon array and the switch positions below.
		String[] mylist={"单选","多选","填空","评价"};
		ListView lvtype=(ListView) findViewById(R.id.saq_typelist);
		my_list_adapter mytype=new my_list_adapter(this, mylist, new
				int[]{R.drawable.saqtype_single,R.drawable.saqtype_multiple,
				R.drawable.saqtype_fillblanks,R.drawable.saqtype_assessment}, false);
		lvtype.setAdapter(mytype);
		lvtype.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					Intent intent=new Intent(SaqTypeView.this, SaqChoiceView.class);
					intent.putExtra("SINGLE", true);
					startActivityForResult(intent,
							421);
					break;
				case 1:
					Intent intent1=new Intent(SaqTypeView.this, SaqChoiceView.class);
					intent1.putExtra("SINGLE", false);
					startActivityForResult(intent1,
							421);
					break;
				case 2:
					Intent intent2=new Intent(SaqTypeView.this, SaqFillBankView.class);
					startActivityForResult(intent2,
							422);
					break;
				case 3:
					Intent intent3=new Intent(SaqTypeView.this, SaqAssessmentView.class);
					startActivityForResult(intent3,
							423);
					break;

				default:
					break;
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply passes its data back and closes this screen; a cancelled editor
		// leaves the list open, and all three request codes are forwarded the same way.
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == 421) {
				setResult(Activity.RESULT_OK, data);
			}else if(requestCode==423)
			{
				setResult(Activity.RESULT_OK, data);
			}else if(requestCode==422)
			{
				setResult(Activity.RESULT_OK, data);
			}
			finish();
		}
	}

}
