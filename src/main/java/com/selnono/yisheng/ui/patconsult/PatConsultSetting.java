/*
 * Lets the doctor set the follow-up consult price, the SMS reminder mode and whether consult
 * requests are received. Each change updates Config.DOC_PERSON at once and posts a TeleServiceBean
 * with command 34 on a new AppJsonNetComThread. Replies come back to the handler. A connection
 * failure or a nonzero errcode shows a toast and, if a switch toggle is pending, puts the switch
 * back from lastZxhz. A success saves DOC_PERSON as JSON through MDApplication. Price and reminder
 * values are picked in child activities and applied in onActivityResult.
 */
package com.selnono.yisheng.ui.patconsult;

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
import com.selnono.yisheng.ui.suifangchat.SfClientPriceSetting;
import com.selnono.yisheng.ui.suifangchat.SfClientSettingNote;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 图文咨询设置
 * */
public class PatConsultSetting extends BaseActivity
{
	RelativeLayout rlPrice;
	TextView tvPicPrice;
	RelativeLayout rlOpen;
	int ServiceID;
	private ImageView sfaskstatus;
	private TextView notetxt;
	private RelativeLayout rlswitch;
	private TextView tvPicPrice_suifang;
	private RelativeLayout rlPrice_suifang;
	private RelativeLayout rlnote;//提醒提示
	/**
	 * Receive-switch value from before the last toggle, kept until a reply arrives so
	 * restoreSwitch can undo the toggle; -1 means no toggle is pending.
	 */
	private int lastZxhz = -1;
	
	/**
	 * Labels are indexed from 0, while sf_sms_remind is stored from 1, so a stored 2 shows index
	 * 1.
	 */
	String[] strStatus = {"关","马上提醒","3小时后提醒"};
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.pat_consult_service_setting);
		 
		rlPrice_suifang = (RelativeLayout) findViewById(R.id.rl_suifang_pictxt_price);
		tvPicPrice_suifang = (TextView) findViewById(R.id.pictxt_price_suifang_num);
		rlnote = (RelativeLayout) findViewById(R.id.rl_suifang_pictxt_note);
		notetxt = (TextView) findViewById(R.id.pictxt_note_suifang_status);
		rlswitch = (RelativeLayout) findViewById(R.id.rl_pat_cousult_switch);
		sfaskstatus = (ImageView) findViewById(R.id.pat_cousult_switch_status);
		rlPrice_suifang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PatConsultSetting.this,SfClientPriceSetting.class);
				// Uses TYPE 1 and request code 1; the chosen price comes back in PRICESET.
				intent.putExtra("TYPE", 1);
				startActivityForResult(intent, 1);
			}
		});
		
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null)
		{
			boolean frommfirst = bundle.getBoolean("FIRSTSET",false);
			if(frommfirst)//第一次设置 推送服务到服务器
			{
				// On first setup, the price is pushed only when sf_price equals 20, and sf_status
				// becomes 1 without waiting for the reply.
				if(Config.DOC_PERSON.sf_price == 20)
				{
					TeleServiceBean serviceSet = new TeleServiceBean();				
					serviceSet.setSetting_type(TelSettingEnum.TYPE_CHAT_SUIFANGPRICE.getIndex());
					serviceSet.setToken(Config.APP_TOKEN);	
					serviceSet.setUser_id(Config.APP_USERID);
					Map<String,Object> paramMap = new HashMap<String, Object>();
					paramMap.put("price", Config.DOC_PERSON.sf_price);
					serviceSet.setParam(paramMap);					
					PostMsg(JSON.toJSONString(serviceSet), 34, "");	
					Config.DOC_PERSON.sf_status = 1;
				}
			}
		}
		// Expects sf_sms_remind in the range 1 to 3, shifted down by one to index strStatus.
		notetxt.setText(strStatus[Config.DOC_PERSON.sf_sms_remind-1]);
		rlnote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				Intent intent = new Intent(PatConsultSetting.this, SfClientSettingNote.class);
			    // Passes the stored 1-based value; the reply comes back as a 0-based NOTETYPE
			    // under request code 2.
			    intent.putExtra("ACTIONTYPE",Config.DOC_PERSON.sf_sms_remind);
				startActivityForResult(intent, 2);
			}
		});
		
		sfaskstatus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network, nothing is sent and the switch stays as it is.
				if (!CommonUtils.isNetWorkConnected(PatConsultSetting.this)) {
	                CommonUtils.TostMessage(PatConsultSetting.this, "当前网络不可用 请检查网络连接");
	                return;
	            }
				TeleServiceBean serviceSet = new TeleServiceBean();			
				serviceSet.setSetting_type(TelSettingEnum.TYPE_RECEIVER_PATCONSULT.getIndex());				
				serviceSet.setToken(Config.APP_TOKEN);	
				serviceSet.setUser_id(Config.APP_USERID);
				// The current value is saved before the flip so that a failed reply can restore
				// it.
				lastZxhz = Config.DOC_PERSON.zx_hz;
				// Sends the opposite state. A value of 1 sends sf_receive_advice 0 and closes the
				// switch; any other value sends 1 and opens it.
				if(Config.DOC_PERSON.zx_hz==1)
				{//接收
					Map<String,Object> paramMap = new HashMap<String, Object>();
					paramMap.put("sf_receive_advice", 0);
					serviceSet.setParam(paramMap);
					PostMsg(JSON.toJSONString(serviceSet), 34, "");		
					sfaskstatus.setImageResource(R.drawable.switch_close);
					Config.DOC_PERSON.zx_hz=0;
				}
				else
				{
					Map<String,Object> paramMap = new HashMap<String, Object>();
					paramMap.put("sf_receive_advice", 1);
					serviceSet.setParam(paramMap);
					PostMsg(JSON.toJSONString(serviceSet), 34, "");	
					sfaskstatus.setImageResource(R.drawable.switch_open);
					Config.DOC_PERSON.zx_hz=1;
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A price of 0 or less reads as free; 30 shows as 30元/次.
		if(Config.DOC_PERSON.sf_price<=0)
			tvPicPrice_suifang.setText("免费");        
		else
		{
			tvPicPrice_suifang.setText(Config.DOC_PERSON.sf_price+"元/次");
		}
		// Only zx_hz 0 sets an image here; other values keep the image the view already has.
		if(Config.DOC_PERSON.zx_hz==0) {
			sfaskstatus.setImageResource(R.drawable.switch_close);
		}
	}
	
	private void restoreSwitch() {
		// Does nothing when no toggle is pending, so a failed price or reminder post leaves the
		// switch alone.
		if (lastZxhz == -1) return;
		Config.DOC_PERSON.zx_hz = lastZxhz;
		sfaskstatus.setImageResource(lastZxhz == 1 ? R.drawable.switch_open : R.drawable.switch_close);
		lastZxhz = -1;
	}
	/**
	 * Bound to the looper of the thread that builds the activity, so replies from the network
	 * thread are handled where views can change.
	 */
	Handler handler = new Handler(Looper.myLooper())
    {
        public void handleMessage(Message msg)
        {
        	
            // Code 0 is treated as a failure to reach the server.
            if (msg.what == 0)
            {
                CommonUtils.TostMessage(PatConsultSetting.this,
                        "连接服务器失败 请检查网络连接");
                restoreSwitch();
            }
            else if(msg.what == 14)
            {
            	// Reads the reply of the thread that sent this message, which need not be the
            	// most recently started one.
            	BaseError error = JSON.parseObject(((AppJsonNetComThread) msg.obj).getRetnString(),BaseError.class);      	
        		if(error.getErrcode()!=0)		
        		{
                    CommonUtils.TostMessage(PatConsultSetting.this, error.getErrmsg());        			
                    restoreSwitch();
        		}
        		else
        		{
        			// Success clears any pending toggle. The whole DOC_PERSON is persisted only
        			// when it exists and has a nonzero user_id.
        			lastZxhz = -1;
        			if (Config.DOC_PERSON != null
        					&& Config.DOC_PERSON.user_id != 0) {
        				MDApplication.getInstance().setDocPersonString(
        						JSON.toJSONString(Config.DOC_PERSON));
        			}        			
        		}
            }
        }
    };
    /**
     * Holds only the thread started last. Each PostMsg starts a new thread, and replies carry
     * their own thread in msg.obj.
     */
    private AppJsonNetComThread netComThread;
    /**
     * showmsg is not read; cmd and the JSON string configure the thread before it starts.
     */
    private void PostMsg(String jsonString, int cmd, String showmsg)
    {
        netComThread = new AppJsonNetComThread(handler);
        netComThread.setCmdIndex(cmd);
        netComThread.SetJsonStr(jsonString);
        netComThread.start();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(resultCode == RESULT_OK )
    	{
    		if(requestCode ==1)//价格设置
            {
            	// An empty result shows 未设置 and sends nothing.
            	String setString = data.getStringExtra("PRICESET");
            	if(CommonUtils.stringIsNullOrEmpty(setString))
            		tvPicPrice_suifang.setText("未设置");
            	else
            	{
            		int price=0;
            		try
            		{
            			 // A non-integer value is caught below and leaves the label and settings
            			 // unchanged. Otherwise 0 shows 免费 and 25 shows 25元/次 before the price is
            			 // posted.
            			 price= Integer.parseInt(setString);
            			if(price==0)
                    		tvPicPrice_suifang.setText("免费");
                    	else
                    		tvPicPrice_suifang.setText(setString+"元/次");
                    	
                    	TeleServiceBean serviceSet = new TeleServiceBean();				
        				serviceSet.setSetting_type(TelSettingEnum.TYPE_CHAT_SUIFANGPRICE.getIndex());
        				serviceSet.setToken(Config.APP_TOKEN);	
        				serviceSet.setUser_id(Config.APP_USERID);
        				Map<String,Object> paramMap = new HashMap<String, Object>();
        				paramMap.put("price", price);
        				serviceSet.setParam(paramMap);
        				
        				PostMsg(JSON.toJSONString(serviceSet), 34, "");	
        				// The local price and status change before the server answers and are not
        				// rolled back if it reports an error.
        				Config.DOC_PERSON.sf_price = price;
        				Config.DOC_PERSON.sf_status = 1;
        				
        					
            		}
            		catch(NumberFormatException nfe)
            		{

            		}
            	}
            }
    		else if(requestCode == 2){
    			// NOTETYPE is 0-based and defaults to 0. A value of 2 shows 3小时后提醒 and is sent and
    			// stored as 3, which matches the minus one in onCreate.
    			int noteSet = data.getIntExtra("NOTETYPE", 0);
    			try {
    				notetxt.setText(strStatus[noteSet]);
    				TeleServiceBean serviceSet = new TeleServiceBean();
    				serviceSet.setSetting_type(TelSettingEnum.TYPE_CHAT_SUIFANGREMIND
    						.getIndex());
    				serviceSet.setToken(Config.APP_TOKEN);
    				serviceSet.setUser_id(Config.APP_USERID);
    				Map<String, Object> paramMap = new HashMap<String, Object>();
    				paramMap.put("sf_sms_remind", noteSet + 1);
    				serviceSet.setParam(paramMap);

    				PostMsg(JSON.toJSONString(serviceSet), 34, "");
    				Config.DOC_PERSON.sf_sms_remind = noteSet + 1;

    			} catch (NumberFormatException nfe) {

    			}
    		}
    	}
	}
}
