/*
 * Turns the sf_apply_switch setting on Config.DOC_PERSON on or off on the server. A tap flips the
 * icon and the in-memory value before any reply arrives, saves the old value in lastSwitch and
 * sends a TeleServiceBean through AppJsonNetComThread. The handler then receives the result: a
 * connection failure or a non-zero errcode calls restoreSwitch, and success writes DOC_PERSON as
 * JSON through MDApplication. A second row opens MessegeNoticeSetting.
 */
package com.selnono.yisheng.ui.my.setting;

import android.content.Intent;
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
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.enums.TelSettingEnum;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.tele.TeleServiceBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.contact.MessegeNoticeSetting;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class NewclientNoticeSetting extends BaseActivity{
	private RelativeLayout rlswitch;
	/**
	 * PostMsg replaces this on every call. The handler reads the reply text from whichever thread
	 * was started last.
	 */
	private AppJsonNetComThread netComThread; 
	private ImageView sfaskstatus;
	/**
	 * The Handler is bound to the looper of the thread that builds the activity, so handleMessage
	 * can update views directly.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			// A what of 0 means the connection failed. The toast is shown and the optimistic flip
			// is undone.
			if (msg.what == 0)
			{
				CommonUtils.TostMessage(NewclientNoticeSetting.this, "连接服务器失败 请检查网络连接");
				restoreSwitch();
			}
			else if (msg.what == 14)
			{
				BaseError error = JSON.parseObject(netComThread.getRetnString(),BaseError.class);
				// The local switch was already flipped when the request went out. A non-zero
				// errcode shows the server message and puts the switch back.
				if (error.getErrcode()!=0){
					CommonUtils.TostMessage(NewclientNoticeSetting.this, error.getErrmsg());					
					restoreSwitch();
				}
				else
				{
					// The switch is saved only when DOC_PERSON exists and has a non-zero user_id.
					// With user_id 0 the saved copy is left unchanged, while the in-memory value
					// keeps the new setting.
					if ((Config.DOC_PERSON!=null) && (Config.DOC_PERSON.user_id!=0)){
						MDApplication.getInstance().setDocPersonString(JSON.toJSONString(Config.DOC_PERSON));	
					}
				}
			}
		};
	};
	private RelativeLayout messege_notice_setting;
	private int lastSwitch;
	@Override
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_friends_msg_setting);
		rlswitch = (RelativeLayout) findViewById(R.id.rl_suifang_pictxt_switch);
		sfaskstatus = (ImageView) findViewById(R.id.sfask_setting_status);
		// Only the value 1 shows the open icon; any other value leaves the layout's image.
		if (Config.DOC_PERSON.sf_apply_switch == 1){
			sfaskstatus.setImageResource(R.drawable.switch_open);
		}	
		rlswitch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no network the screen closes instead of flipping the switch, and no request
				// is sent.
				if (!CommonUtils.isNetWorkConnected(NewclientNoticeSetting.this)) {
					CommonUtils.TostMessage(NewclientNoticeSetting.this, "当前网络不可用 请检查网络连接");
					finish();
					return;
				} else {
					TeleServiceBean serviceSet = new TeleServiceBean();
					serviceSet.setSetting_type(TelSettingEnum.TYPE_CHAT_SUIFANGSWITCH.getIndex());
					serviceSet.setToken(Config.APP_TOKEN);
					serviceSet.setUser_id(Config.APP_USERID);
					// Captured before the flip so that restoreSwitch can undo it. For example, 1
					// sends 0, shows closed and stores 0, and a failure restores 1.
					lastSwitch = Config.DOC_PERSON.sf_apply_switch;
					if (Config.DOC_PERSON.sf_apply_switch == 1)
					{
						Map<String, Object> paramMap = new HashMap<String, Object>();
						paramMap.put("sf_apply_switch", 0);
						serviceSet.setParam(paramMap);
						// The request goes out before the local update, but replies are handled on
						// the same looper after onClick returns, so the handler always sees the
						// flipped value.
						PostMsg(JSON.toJSONString(serviceSet), 34, "");
						sfaskstatus.setImageResource(R.drawable.switch_close);
						Config.DOC_PERSON.sf_apply_switch = 0;
					}
					else
					{
						Map<String, Object> paramMap = new HashMap<String, Object>();
						paramMap.put("sf_apply_switch", 1);
						serviceSet.setParam(paramMap);
						PostMsg(JSON.toJSONString(serviceSet), 34, "");
						sfaskstatus.setImageResource(R.drawable.switch_open);
						Config.DOC_PERSON.sf_apply_switch = 1;
					}					
				}
			}
		});
		messege_notice_setting = (RelativeLayout) findViewById(R.id.messege_notice_setting);
		messege_notice_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewclientNoticeSetting.this,MessegeNoticeSetting.class);
				startActivity(intent);
			}
		});
	} 
	/**
	 * Puts lastSwitch back into DOC_PERSON and matches the icon to it: 1 shows open, any other
	 * value shows closed.
	 */
	private void restoreSwitch() {
		Config.DOC_PERSON.sf_apply_switch = lastSwitch;
		sfaskstatus.setImageResource(lastSwitch == 1 ? R.drawable.switch_open : R.drawable.switch_close);
	}
	/**
	 * Each call starts a new network thread that reports to the shared handler. The cmd index
	 * picks the request the thread sends.
	 */
	private void PostMsg(String jsonString,int cmd,String showmsg ) {
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(cmd);
		netComThread.SetJsonStr(jsonString);
		netComThread.start();
	}
}
