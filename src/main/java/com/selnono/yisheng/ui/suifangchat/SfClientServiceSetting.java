/*
 * Lets the doctor view and change the follow-up chat service settings: price, SMS reminder mode,
 * the apply switch and the referral switch. It also shows the referral commission and opens the
 * commission and description screens. Each change updates Config.DOC_PERSON and the view first,
 * then posts a TeleServiceBean as JSON with command 34 through PostMsg. The handler receives what
 * 0 on network failure or 14 when a reply arrives. Price and reminder values come back from child
 * screens through onActivityResult, under request codes 1 and 2. The two switches save their
 * previous values in lastSwitch and lastRefer so that a failed request can undo the toggle.
 */
package com.selnono.yisheng.ui.suifangchat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.enums.TelSettingEnum;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.tele.TeleServiceBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置随访服务
 *
 */
public class SfClientServiceSetting extends BaseActivity {

	private TextView tvPicPrice_suifang;
	
	private RelativeLayout rlnote;
	
	private TextView  notetxt;
	
	private ImageView sfaskstatus;
	
	private RelativeLayout rlswitch;//定义咨询开启关闭
	
	private ImageView imreferral;
	
	private TextView tvCommission;
	
	int ServiceID;
	
	 TextView tvPicPrice;
	
	 RelativeLayout rlPrice;
	
	 RelativeLayout rlOpen;
	
	 private RelativeLayout rlPrice_suifang;
	 
	 /**
	  * Indexed by the stored reminder value minus one, so sf_sms_remind must be 1 to 3; for
	  * example, sf_sms_remind 2 shows strStatus[1].
	  */
	 String [] strStatus={"关","马上提醒","3小时后提醒"};
	
	private AppJsonNetComThread netComThread;
	/**
	 * Values of the switches before the pending toggle; -1 means there is nothing to undo. Any
	 * reply clears both, whether it succeeds or fails.
	 */
	private int lastSwitch = -1, lastRefer = -1;

		/**
		 * Bound to the looper of the thread that builds the activity, so replies run on that
		 * thread after the current click handler returns. Message codes other than 0 and 14 are
		 * ignored.
		 */
		Handler handler = new Handler(Looper.myLooper()) {
			
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					CommonUtils.TostMessage(
							SfClientServiceSetting.this,
							"连接服务器失败 请检查网络连接");
					restoreSwitches();
				} else if (msg.what == 14) {
					// Reads the reply of the thread that sent this message, which need not be the
					// one PostMsg started last.
					BaseError error = JSON.parseObject(((AppJsonNetComThread) msg.obj).getRetnString(), BaseError.class);
					if (error.getErrcode() != 0) {
						CommonUtils.TostMessage(
								SfClientServiceSetting.this,
								error.getErrmsg());
						restoreSwitches();
					}else {
						// Clearing the markers makes the toggle final, so a later failed request
						// cannot undo a change the server already accepted.
						lastSwitch = lastRefer = -1;
						// Profile fields are changed before posting, so a successful reply only
						// persists them, and only for a profile with a nonzero user id. An error
						// reply shows the message and puts the toggled switches back.
						if (Config.DOC_PERSON != null
								&&  Config.DOC_PERSON.user_id != 0) {
							MDApplication.getInstance().setDocPersonString(JSON.toJSONString(Config.DOC_PERSON));
							}	
		
					}
				} 
				
			}

        };/**
	 * 初始化View
	 */
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  // The window feature must be requested before setContentView, or Android throws at runtime.
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  setContentView(R.layout.sf_service_setting);

		rlPrice_suifang = (RelativeLayout) findViewById(R.id.rl_suifang_pictxt_price);
		tvPicPrice_suifang =(TextView) findViewById(R.id.pictxt_price_suifang_num);
		rlnote = (RelativeLayout) findViewById(R.id.rl_suifang_pictxt_note);
		notetxt = (TextView) findViewById(R.id.pictxt_note_suifang_status);
		rlswitch = (RelativeLayout)findViewById(R.id.rl_suifang_pictxt_switch);
		sfaskstatus =(ImageView)findViewById(R.id.sfask_setting_status);
		RelativeLayout rlreferral = (RelativeLayout)findViewById(R.id.rl_suifang_refopen);
		imreferral = (ImageView)findViewById(R.id.sfask_setting_refopen);
		RelativeLayout rlcommission = (RelativeLayout)findViewById(R.id.rl_suifang_refcommission);
		tvCommission = (TextView)findViewById(R.id.suifang_refcommisson);
		TextView tvDescription =(TextView) findViewById(R.id.referral_description);
		rlPrice_suifang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SfClientServiceSetting.this , SfClientPriceSetting.class);
				// Request code 1 sends the price screen's result to the price branch of
				// onActivityResult.
				intent.putExtra("TYPE", 1);
				startActivityForResult(intent, 1);
			}
		});
		
		Bundle bundle =getIntent().getExtras();
		if(bundle!=null){
			boolean frommfirst = bundle.getBoolean("FIRSTSET",false);
				// FIRSTSET is false when the extra is absent. On first setup with a profile price
				// of 20, that price is sent to the server and the service is marked enabled
				// locally. Config.DOC_PERSON must be non-null here.
				if(frommfirst&&Config.DOC_PERSON.sf_price==20){
				// 当价格为20块的时候网络请求
				TeleServiceBean serviceSet = new TeleServiceBean();
				serviceSet.setSetting_type(TelSettingEnum.TYPE_CHAT_SUIFANGPRICE.getIndex());
				serviceSet.setToken(Config.APP_TOKEN);
				serviceSet.setUser_id(Config.APP_USERID);
				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("price", Config.DOC_PERSON.sf_price);
				serviceSet.setParam(paramMap);
				PostMsg(JSON.toJSONString(serviceSet), 34, "");
				
				Config.DOC_PERSON.sf_status=1;
			}
		}
		
		// Converts the stored 1-based reminder value to the 0-based index of strStatus.
		notetxt.setText(strStatus[Config.DOC_PERSON.sf_sms_remind-1]);
		rlnote.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SfClientServiceSetting.this,SfClientSettingNote.class);
				// Sends the current 1-based value; the note screen subtracts one to pick the row
				// to highlight.
				intent.putExtra("ACTIONTYPE", Config.DOC_PERSON.sf_sms_remind);
				startActivityForResult(intent, 2);
			}
		});
		
		// Only the open state is set here; any other value keeps the image from the layout.
		if (Config.DOC_PERSON.sf_apply_switch == 1){
			sfaskstatus.setImageResource(R.drawable.switch_open);
		}
		rlswitch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!CommonUtils.isNetWorkConnected(SfClientServiceSetting.this)){
					CommonUtils.TostMessage(SfClientServiceSetting.this, "当前网络不可用 请检查网络连接");
					// With no network, the screen closes and nothing is changed.
					finish();
				}else {
					TeleServiceBean serviceSet = new TeleServiceBean();
					serviceSet.setSetting_type(TelSettingEnum.TYPE_CHAT_SUIFANGSWITCH.getIndex());
					serviceSet.setToken(Config.APP_TOKEN);
					serviceSet.setUser_id(Config.APP_USERID);
					// Saved before toggling so that restoreSwitches can put it back on failure.
					lastSwitch = Config.DOC_PERSON.sf_apply_switch;
					
					if (Config.DOC_PERSON.sf_apply_switch == 1){
					Map<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put("sf_apply_switch", 0);
					serviceSet.setParam(paramMap);
					// The reply is handled on this same looper only after this click returns, so
					// setting the image and profile after starting the thread still happens before
					// any reply is processed.
					PostMsg(JSON.toJSONString(serviceSet), 34, "");
					sfaskstatus.setImageResource(R.drawable.switch_close);
					Config.DOC_PERSON.sf_apply_switch =0;
					
					}else {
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
		
		/**
		 * refer_apply 推广问诊 1 允许患者转诊 2不允许患者转诊 
		 */
		rlreferral.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!CommonUtils.isNetWorkConnected(SfClientServiceSetting.this)){
					CommonUtils.TostMessage(SfClientServiceSetting.this, "当前网络不可用 请检查网络连接");
					finish();
				}else {
					TeleServiceBean serviceSet = new TeleServiceBean();
					serviceSet.setSetting_type(TelSettingEnum.TYPE_REFERRAL_APPLY.getIndex());
					serviceSet.setToken(Config.APP_TOKEN);
					serviceSet.setUser_id(Config.APP_USERID);
					// A value of 2 means referral is off; any other value counts as on and toggles
					// to 2.
					lastRefer = Config.DOC_PERSON.refer_apply;
					if (Config.DOC_PERSON.refer_apply==2) {
						Map<String, Object> paramMap = new HashMap<String, Object>();
						paramMap.put("refer_apply", 1);
						serviceSet.setParam(paramMap);
						imreferral.setImageResource(R.drawable.switch_open);
						Config.DOC_PERSON.refer_apply = 1;	
					}else {
						Map<String, Object> paramMap = new HashMap<String, Object>();
						paramMap.put("refer_apply", 2);
						serviceSet.setParam(paramMap);
						imreferral.setImageResource(R.drawable.switch_close);
						Config.DOC_PERSON.refer_apply = 2;
					}
					PostMsg(JSON.toJSONString(serviceSet), 34, "");
				}
			}
		});
		
		rlcommission.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SfClientServiceSetting.this,SfCommissionSetting.class);
				startActivity(intent);
			}
		});
		tvDescription.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SfClientServiceSetting.this,SfReferralDesc.class);
				startActivity(intent);
			}
		});
}
	
	/**
	 * 更新UI
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Zero or negative prices both show as free, for example 0 → "免费" and 30 → "30元/次".
		if (Config.DOC_PERSON.sf_price<=0) {
			tvPicPrice_suifang.setText("免费");
		}else {
		tvPicPrice_suifang.setText(Config.DOC_PERSON.sf_price + "元/次");
		}
		// Refreshed on every resume, so a commission saved in SfCommissionSetting shows after
		// returning.
		tvCommission.setText(Config.DOC_PERSON.refer_proportion+"%");
		if (Config.DOC_PERSON.refer_apply==2) {
			imreferral.setImageResource(R.drawable.switch_close);
		}else {
			imreferral.setImageResource(R.drawable.switch_open);
		}
	}

	/**
	 * Undoes only the switch toggles that are still pending; price and reminder changes made
	 * before posting are not rolled back.
	 */
	private void restoreSwitches() {
		if (lastSwitch != -1) {
			Config.DOC_PERSON.sf_apply_switch = lastSwitch;
			sfaskstatus.setImageResource(lastSwitch == 1 ? R.drawable.switch_open : R.drawable.switch_close);
		}
		if (lastRefer != -1) {
			Config.DOC_PERSON.refer_apply = lastRefer;
			imreferral.setImageResource(lastRefer == 2 ? R.drawable.switch_close : R.drawable.switch_open);
		}
		lastSwitch = lastRefer = -1;
	}

	/**
	 * post data 
	 * 
	 * @param jsonString
	 * @param cmd
	 * @param showmsg
	 */
	private void PostMsg(String jsonString, int cmd, String showmsg) {
		// Every call starts a new thread and overwrites this field. Earlier threads keep running
		// and still report to the same handler, which is why the handler reads the reply from
		// msg.obj.
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(cmd);
		netComThread.SetJsonStr(jsonString);
		netComThread.start();

	}
	

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// A cancelled child screen leaves the display and profile as they were.
	if (resultCode==RESULT_OK) {
		if (requestCode==1) {
			String setString= data.getStringExtra("PRICESET");
			// An empty result shows "未设置" and sends nothing to the server.
			if (CommonUtils.stringIsNullOrEmpty(setString)) {
				tvPicPrice_suifang.setText("未设置");
			}else {
				try {
					// Text that is not an integer is dropped silently by the catch below. For
					// example, "30" shows "30元/次", posts price 30, and stores sf_price 30 and
					// sf_status 1.
					int price = Integer.parseInt(setString);
					if(price == 0){
						tvPicPrice_suifang.setText("免费");
					}else{
					tvPicPrice_suifang.setText(setString+"元/次");
					}
					TeleServiceBean serviceSet = new TeleServiceBean();
					serviceSet.setSetting_type(TelSettingEnum.TYPE_CHAT_SUIFANGPRICE.getIndex());
					serviceSet.setToken(Config.APP_TOKEN);
					serviceSet.setUser_id(Config.APP_USERID);

					Map<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put("price", price);

					serviceSet.setParam(paramMap);
					PostMsg(JSON.toJSONString(serviceSet), 34, "");
					Config.DOC_PERSON.sf_price = price;
					Config.DOC_PERSON.sf_status = 1;
				
				} catch (NumberFormatException e) {
				}	
			}
		}else if(requestCode == 2){
			// NOTETYPE is the 0-based row tapped, defaulting to 0. It is stored and sent plus one;
			// for example, row 2 gives sf_sms_remind 3 and shows strStatus[2].
			int noteSet = data.getIntExtra("NOTETYPE", 0);
			try {
				notetxt.setText(strStatus[noteSet]);
				TeleServiceBean serviceSet = new TeleServiceBean();
				serviceSet.setSetting_type(TelSettingEnum.TYPE_CHAT_SUIFANGREMIND.getIndex());
				serviceSet.setToken(Config.APP_TOKEN);
				serviceSet.setUser_id(Config.APP_USERID);
				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("sf_sms_remind", noteSet+1);
				serviceSet.setParam(paramMap);
				PostMsg(JSON.toJSONString(serviceSet), 34, "");
				Config.DOC_PERSON.sf_sms_remind = noteSet+1;
			} catch (NumberFormatException e) {
			}
		}
	}
}
}
