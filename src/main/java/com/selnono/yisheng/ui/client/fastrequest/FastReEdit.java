/*
 * Adds, edits or deletes one quick reply, with a counter of characters left out of 1000. Without
 * intent extras it runs in add mode. With extras it parses "details" into a QuickApplyBean,
 * switches to edit mode and shows the delete button. Finish posts a QuickApplyOperator with
 * condition 1 or 2, and delete posts one with condition 3; both go as command 82. The two paths
 * use separate handlers. On a reply with message 25 and no error code, each handler returns
 * RESULT_OK with DELETE, ADD and DETAILS extras for the calling list, then finishes.
 */
package com.selnono.yisheng.ui.client.fastrequest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.QuickApplyBean;
import com.selnono.yisheng.net.bean.QuickApplyOperator;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

public class FastReEdit extends BaseActivity{

	private TextView title;
	private TextView countNum; //数量
	private EditText editFast; //内容输入
	private Button finishBtn; //完成
	private TextView deleteBtn;
	private TextView cencel;
	private AppJsonNetComThread netComThread;
	protected CustomProgressDialog progDialog;
	
	/**
	 * 1 is add mode and 2 is edit mode. It picks the operator condition on submit and the ADD
	 * extra on success.
	 */
	int editType = 1;
	/**
	 * Set only in edit mode. The delete button becomes visible only then, so the delete click can
	 * read its id.
	 */
	private QuickApplyBean quickApply;
    
	/**
	 * Handles submit replies. Message 25 is the server answer, and message 0 is shown as a failed
	 * submit.
	 */
	Handler handler= new Handler(Looper.myLooper()) {
    	@Override
        public void handleMessage(Message msg){     
    		progDialog.dismiss();
    		if (msg.what == 25){//提交
    			BaseError error = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
    			if (error.getErrcode() != 0){
            		CommonUtils.TostMessage(FastReEdit.this, error.getErrmsg());
            	}else{
            		//提交成功
            		CommonUtils.TostMessage(FastReEdit.this, "提交成功");
            		// DELETE false tells the caller to keep the item. ADD true, sent only after an
            		// add, makes it reload. DETAILS carries the submitted text so an edited row
            		// can be updated in place.
            		Intent intent = new Intent();
            		intent.putExtra("DELETE", false);
					if(editType == 1){//添加回来判断是否需要刷新
						intent.putExtra("ADD", true);
					}else{
						intent.putExtra("ADD", false);
					}
					intent.putExtra("DETAILS", editFast.getText().toString());
            		setResult(RESULT_OK, intent);
            		FastReEdit.this.finish();           		
            	}
    		}else if(msg.what == 0){
    			CommonUtils.TostMessage(FastReEdit.this, "提交失败 请稍后重试"); 
    		}
    	}
    	
	};
	
	/**
	 * A second handler, so a delete reply returns DELETE true instead of the submit result. It
	 * reads the same netComThread field as the first handler.
	 */
	Handler handler2= new Handler(Looper.myLooper()) {
    	@Override
        public void handleMessage(Message msg){     
    		progDialog.dismiss();
    		if (msg.what == 25){//点击删除
    			BaseError error = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
    			if (error.getErrcode() != 0){
            		CommonUtils.TostMessage(FastReEdit.this, error.getErrmsg());
            	}else{
            		//删除成功
            		CommonUtils.TostMessage(FastReEdit.this, "删除成功");
            		Intent intent = new Intent();
            		intent.putExtra("DELETE", true);
            		setResult(RESULT_OK, intent);
            		FastReEdit.this.finish();           		
            	}
    		}else if(msg.what == 0){
    			CommonUtils.TostMessage(FastReEdit.this, "删除失败 请稍后重试"); 
    		}
    	}
	};
    
	TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            
        	// Shows remaining characters. For example, 30 characters display "970". The value is
        	// not clamped here.
        	int size = 1000 - editFast.getText().length();
			countNum.setText(size+"");
			
        }

    };
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fast_request_edit);
        progDialog = new CustomProgressDialog(this);
        
        title = (TextView) findViewById(R.id.fast_request_edit_title);
        countNum = (TextView) findViewById(R.id.numcount_fast_request);
        editFast = (EditText) findViewById(R.id.edit_fast_request);
        finishBtn = (Button) findViewById(R.id.btn_finish_fast);
        deleteBtn = (TextView) findViewById(R.id.btn_delete_fast);
        cencel = (TextView) findViewById(R.id.fast_request_cencel);
        
        // Any extras at all switch to edit mode. "details" is expected to hold a JSON
        // QuickApplyBean, as the list screen sends it.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
        	String details = bundle.getString("details");
        	quickApply = JSON.parseObject(details,QuickApplyBean.class);
        	title.setText("编辑快速回复");
        	editType = 2;
        	editFast.setText(quickApply.getContents());
        	// Puts the cursor after the existing text.
        	editFast.setSelection(quickApply.getContents().length());
        	// Set by hand because the text watcher is attached only afterwards, so the setText
        	// above does not update the counter.
        	int size = 1000 - editFast.getText().length();
			countNum.setText(size+"");
			
			deleteBtn.setVisibility(View.VISIBLE);
        }
        
        editFast.addTextChangedListener(mTextWatcher);
		finishBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String fasequest = editFast.getText().toString();
				
				QuickApplyOperator baseget = new QuickApplyOperator();
				// The server uses the condition field to pick the action: 1 add, 2 edit, 3 delete,
				// 4 query. Edit also needs the existing id.
				if(editType == 1){
					baseget.setCondition(1);//1 添加 2编辑 3删除 4查询
				}else {
					baseget.setCondition(2);
					baseget.setId(quickApply.getId());
				}
				baseget.setContents(fasequest);
				baseget.setUser_id(Config.APP_USERID);
				baseget.setToken(Config.APP_TOKEN);
				
				PostMsg1(JSON.toJSONString(baseget));
			}
		});
		
		deleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				QuickApplyOperator baseget = new QuickApplyOperator();
				baseget.setCondition(3);
				baseget.setId(quickApply.getId());
				baseget.setUser_id(Config.APP_USERID);
				baseget.setToken(Config.APP_TOKEN);
				
				PostMsg2(JSON.toJSONString(baseget));
			}
		});
		
		cencel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
    }
	
	/**
	 * Sends add or edit requests through handler. With no network it only shows a toast, starts no
	 * thread and shows no dialog. Add, edit and delete all use command 82 and differ only in
	 * condition.
	 */
	private void PostMsg1(String jString)
    {				
    	if(!CommonUtils.isNetWorkConnected(this)){
    		CommonUtils.TostMessage(this,  "网络不可用，请检查网络连接");
    	}else{    		
	    	netComThread = new AppJsonNetComThread(handler); 
	        netComThread.setCmdIndex(82);
	        netComThread.SetJsonStr(jString);
	        netComThread.start();
	        progDialog.setMessage("提交中 请耐心等待");
	        progDialog.show();
    	}
    }
	
	/**
	 * Same as PostMsg1, but replies go to handler2 so a success is reported as a delete.
	 */
	private void PostMsg2(String jString)
    {				
    	if(!CommonUtils.isNetWorkConnected(this)){
    		CommonUtils.TostMessage(this,  "网络不可用，请检查网络连接");
    	}else{    		
	    	netComThread = new AppJsonNetComThread(handler2); 
	        netComThread.setCmdIndex(82);
	        netComThread.SetJsonStr(jString);
	        netComThread.start();
	        progDialog.setMessage("删除中 请耐心等待");
	        progDialog.show();
    	}
    }
	
}
