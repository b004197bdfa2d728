/*
 * Shows a single switch for the "sf_pat_notice" setting and keeps it in step with the server.
 * onCreate fills the shared serviceSet bean with setting type, token and user id and posts it as
 * command 33. Each tap flips the switch at once and posts the same bean as command 34, with a
 * param map holding the new value. One handler receives every reply. It reads the reply text from
 * whichever thread was started last. Message 13 loads the stored value, and message 14 with an
 * error undoes the tap.
 */
package com.selnono.yisheng.ui.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.enums.TelSettingEnum;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.tele.TeleServiceBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 新客户跟踪设置界面
 */
public class ClientReportSetting extends BaseActivity{

	private ImageView Img_newclient;
	private RelativeLayout Newclient_status;
	private AppJsonNetComThread netComThread;
	/**
	 * 1 means the switch shows open, 0 closed. It stays 1 until the reply to command 33 supplies
	 * the stored value.
	 */
	private int NOTIFYOPEN = 1;
	CustomProgressDialog progDialog;
	/**
	 * One bean serves both requests. onCreate sets its type, token and user id, and taps only
	 * replace the param map, so every command 34 carries the same identity fields as the initial
	 * query.
	 */
	TeleServiceBean serviceSet = new TeleServiceBean();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.newclient_report_setting);
		
        Newclient_status = (RelativeLayout) findViewById(R.id.new_client_suifang_status); 
        Img_newclient = (ImageView) findViewById(R.id.im_new_client_suifang);

		Newclient_status.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				
				// The switch image and NOTIFYOPEN flip before the server answers. A reply to
				// command 34 with an error message flips them back.
				if(NOTIFYOPEN == 1){
					Img_newclient.setImageResource(R.drawable.switch_close);
					NOTIFYOPEN = 0;
					Map<String,Object> paramMap = new HashMap<String, Object>();
					paramMap.put("sf_pat_notice", 0);
					serviceSet.setParam(paramMap);
					PostMsg(JSON.toJSONString(serviceSet), 34);
				}else {
					Img_newclient.setImageResource(R.drawable.switch_open);
					NOTIFYOPEN = 1;
					Map<String,Object> paramMap = new HashMap<String, Object>();
					paramMap.put("sf_pat_notice", 1);
					serviceSet.setParam(paramMap);
					PostMsg(JSON.toJSONString(serviceSet), 34);
				}
			}
		});	
		
		
		 serviceSet.setSetting_type(TelSettingEnum.TYPE_CHAT_SUIFANGNOTIFYF.getIndex());
		 serviceSet.setToken(Config.APP_TOKEN);
		 serviceSet.setUser_id(Config.APP_USERID);
		 PostMsg(JSON.toJSONString(serviceSet), 33);		 
		 
    }
    
	/**
	 * The progress dialog is created once and cannot be cancelled by the user, so it stays until
	 * the handler dismisses it. Each call starts a new thread and replaces netComThread. If
	 * requests overlap, the handler reads the reply string of the newest thread.
	 */
	private void PostMsg(String jsonString, int cmd)
    {			
    	if (progDialog == null){
	    	progDialog = new CustomProgressDialog(this);
	    	progDialog.setCanceledOnTouchOutside(false);
	    	progDialog.setCancelable(false);
    	}    
        netComThread = new AppJsonNetComThread(handler);
        netComThread.setCmdIndex(cmd);
        netComThread.SetJsonStr(jsonString);
        netComThread.start();
        progDialog.show();
    }  
	
    /**
     * The handler runs on the looper of the thread that creates the activity. It dismisses the
     * dialog for every message, then branches on msg.what.
     */
    Handler handler = new Handler(Looper.myLooper()) {
    	@Override
        public void handleMessage(Message msg){
    		progDialog.dismiss();
            if (msg.what == 0){            	
            	CommonUtils.TostMessage(ClientReportSetting.this, "连接服务器失败 请检查网络连接");
            }
            else if (msg.what == 14){
            	BaseError error = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
            	if (error.getErrcode() != 0){
            		CommonUtils.TostMessage(ClientReportSetting.this, error.getErrmsg());
            		// Undoes the tap from onClick. For example, tapping while 1 sets 0 and the
            		// closed image; an error reply here restores 1 and the open image.
            		NOTIFYOPEN = (NOTIFYOPEN == 1) ? 0 : 1;
            		Img_newclient.setImageResource(NOTIFYOPEN == 1 ? R.drawable.switch_open : R.drawable.switch_close);
            	}               
            }else if(msg.what == 13){
            	BaseError error = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
            	if (error.getErrcode() != 0){
            		CommonUtils.TostMessage(ClientReportSetting.this, error.getErrmsg());
            	}
            	else {
            		// If the response lacks "sf_pat_notice", NOTIFYOPEN keeps its current value,
            		// which is 1 on first load, and the image is redrawn from it either way.
            		JSONObject jsonObject = JSONObject.parseObject(error.getResponse());
					if(jsonObject.containsKey("sf_pat_notice")){
						NOTIFYOPEN = jsonObject.getIntValue("sf_pat_notice");
					}
					if(NOTIFYOPEN == 1){
						Img_newclient.setImageResource(R.drawable.switch_open);
					}else {
						Img_newclient.setImageResource(R.drawable.switch_close);
					}
            	}
            }
        }
    };

    @Override
    public void onDestroy() {
        // Drops queued replies so the handler does not touch views or the dialog after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (progDialog != null) {
            progDialog.dismiss();
        }
        super.onDestroy();
    }
}
