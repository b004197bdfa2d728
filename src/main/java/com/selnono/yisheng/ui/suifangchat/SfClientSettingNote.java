/*
 * Lists the three reminder options, highlights the current one passed in ACTIONTYPE, and returns
 * the tapped row as NOTETYPE with RESULT_OK.
 */
package com.selnono.yisheng.ui.suifangchat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.my.MyOutAddAddressAdapter;
import com.selnono.yisheng.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SfClientSettingNote extends BaseActivity {
	
	private MyOutAddAddressAdapter adapter;
	
	List<String> listads = new  ArrayList<String>();
	
	private ListView list;
	/**
	 * 初始化View
	 */
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  setContentView(R.layout.sf_service_setting_note);
	 
	  Bundle baseBundle = getIntent().getExtras();
	  // Without extras, the list is never filled and no adapter or click listener is set.
	  if(baseBundle != null){	
		  	// ACTIONTYPE must be 1 to 3 so that the get below finds a row; getInt returns 0 when
		  	// the key is missing, which gives -1.
		  	int location = baseBundle.getInt("ACTIONTYPE")-1;
	
		  listads.add("不需要提醒");
		  listads.add("有新咨询马上提醒");
		  listads.add("三小时未回复才提醒");
		   
		list = (ListView) findViewById(R.id.list_sfservice);
		adapter =new MyOutAddAddressAdapter(this, listads, listads.get(location));
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The row position is 0-based and in the same order as strStatus in
				// SfClientServiceSetting, which adds one before storing it.
				intent.putExtra("NOTETYPE", position);
				setResult(RESULT_OK,intent);
				finish();
			}
			
		});
	}
   }
}
