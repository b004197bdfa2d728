/*
 * Collects a free-text description for a contact and posts it to the server, then returns it to
 * the caller. onCreate reads the contact ids and mobile from the launching Intent, and onResume
 * prefills the text box from the local DocGroup store when FID is positive. The save button builds
 * a UserDesc, and PostMsg sends it on a new AppJsonNetComThread while a progress dialog shows. The
 * handler reads that thread's reply; on success it writes the text back to DocGroup and finishes
 * with RESULT_OK and a DESC extra.
 */
package com.selnono.yisheng.ui.my.noteinvete;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.db.DocGroup;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.user.UserDesc;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;

public class Client_Details extends BaseActivity
{
	ProgressDialog progDialog;
	AppJsonNetComThread netComThread;
    int main_id;
    /**
     * Read from FID with getInt's default of 0, so a missing extra reads as 0. Only values above 0
     * enable the local DocGroup read in onResume and write in the handler.
     */
    int firend_id;
    /**
     * Set on each save click and read again by the handler after the reply, so the text stored
     * locally and returned is the text that was sent.
     */
    String clientdesc;
    String mobile;
    EditText editText;
    /**
     * Only created in onResume when firend_id > 0; the handler uses it under the same condition,
     * so it is never reached while still null.
     */
    DocGroup docGroup;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.client_intro);
    	
    	Bundle bundle = this.getIntent().getExtras();
        // Without extras there are no ids to work with, so the screen closes at once; the return
        // stops the rest of onCreate from running.
        if(bundle == null){this.finish();return;}
    	
        main_id = bundle.getInt("MID", -1);

        firend_id = bundle.getInt("FID");
        
        mobile = bundle.getString("MOBILE");
        
        
        
      //保存
        TextView specok_btn = (TextView) findViewById(R.id.client_intro_specok);
       editText = (EditText) findViewById(R.id.client_intro_details);
        
       
        

        specok_btn.setOnClickListener(new View.OnClickListener()
		{
            @Override
            public void onClick(View v)
            {

            	// Empty input stops here with a toast asking for a description, so the server
            	// never receives a blank desc.
            	clientdesc = editText.getText().toString() ;

            	 if(CommonUtils.stringIsNullOrEmpty(clientdesc)) {
                     CommonUtils.TostMessage(Client_Details.this, "请填写描述信息");
                     return;
                 }
        		 else{
        		 
             UserDesc userDesc = new UserDesc();
             
             userDesc.setToken(Config.APP_TOKEN);
             
             userDesc.setUser_id(Config.APP_USERID);
             userDesc.setType_id(1);
             userDesc.setDesc(clientdesc);
             userDesc.setFriend_id(firend_id);
             userDesc.setMobile(mobile);

             // Command index 52 is the value the handler matches to recognise this reply; the
             // dialog is made non-cancelable, so the user waits for the answer.
             PostMsg(52, JSON.toJSONString(userDesc), false);
            }
            	
		}});
    }

	    /**
	     * Bound to the looper of the thread that constructs the activity, so handleMessage runs
	     * there. what 0 is handled as a failed request and 52 as the reply to the save.
	     */
	    Handler handler = new Handler(Looper.myLooper())
	    		{
	    	                @Override
	    	                public void handleMessage(Message msg)
	    	                {
	    	                    // Dismissed first on every message, failure or not, so the dialog
	    	                    // never stays up after a reply.
	    	                    progDialog.dismiss();
	    	
	    	                    if (msg.what == 0)
	    	                    {
	    	                        CommonUtils.TostMessage(Client_Details.this, "请求服务器失败 请检查网络连接");
	    	                    }
	    	                    else if(msg.what == 52)
	    	                    {
	    	                        // netComThread holds the most recently started request, so
	    	                        // this reads the reply to the last save.
	    	                        BaseError basedata = JSON.parseObject(netComThread.getRetnString(),BaseError.class);
	    	
	    	                        if(basedata.getErrcode() != 0)
	    	                        {
	    	                            CommonUtils.TostMessage(Client_Details.this,basedata.getErrmsg());
	    	                        }
	    	                        else {
	    	                        	// The local copy is updated only after the server accepts
	    	                        	// the text (errcode 0), keeping DocGroup in step with what
	    	                        	// the server holds.
	    	                        	if(firend_id > 0)
	                           		 docGroup.UpdateDesc(clientdesc, firend_id, 1, Config.APP_USERID);
	    	                            CommonUtils.TostMessage(Client_Details.this,"提交成功");
	    	                            Intent intent = new Intent();
	    	                           
	    	                            intent.putExtra("DESC", clientdesc);    
	    	                            
	    	                            setResult(Activity.RESULT_OK, intent);
	    	                            finish();
	    	                        }
	    	                    }
	    	                }    	                
	    	
	    	       };  
	    	       
	    @Override
	    protected void onResume()
	            {
	    	        super.onResume();
	    	       
	    	        // Runs after onCreate, and again each time the screen returns, so a stored
	    	        // description refills the box and replaces unsaved edits.
	    	        if(firend_id > 0)
	    	        {
	    	        	
	    	        	docGroup = new DocGroup(this);
	    	        	String desc = docGroup.getDesc(firend_id, 1, Config.APP_USERID);
	    	        	if(!CommonUtils.stringIsNullOrEmpty(desc))
	    	        	{
	    	        	editText.setText(desc);
	    	        	// Places the cursor after the last character; for a 12-character text the
	    	        	// selection is at 12.
	    	        	editText.setSelection(desc.length());	
	    	        	}
	    	        	
	    	        }
	            }
	    
	    private void PostMsg(int cmdid, String postring, boolean cancelAble)
	            {
	                // The dialog is created once and reused, so the cancelAble flag from the first
	                // call is the one that sticks.
	                if(progDialog == null)
	                {
	                    // 创建ProgressDialog对象  
	                    progDialog = new ProgressDialog(this);
	                    progDialog.setCancelable(cancelAble);
	                }
	
	                // A new thread is made per request and replaces the field, because a Java
	                // Thread can only be started once.
	                netComThread = new AppJsonNetComThread(handler);
	                netComThread.setCmdIndex(cmdid);
	                netComThread.SetJsonStr(postring);
	                netComThread.start();
	
	                progDialog.show();
	
	            }
	   
	    
	    
}
