/*
 * Lets the doctor edit a special visiting notice and an end date, submit them to the server, and,
 * after a reply with errcode 0, store them in Config.DOC_PERSON. onCreate fills the text box and
 * date label from Config.DOC_PERSON. The date row opens a picker that writes the chosen day into
 * EndTime. The submit button checks both inputs and sends a request through PostMsg, whose network
 * thread reports back to handler. EndTime (epoch seconds) is shared by onCreate, the picker, the
 * submit button and the handler.
 */
package com.selnono.yisheng.ui.online.outpatient;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.enums.TelSettingEnum;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.tele.TeleServiceBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MyOutNotice extends BaseActivity{
	private EditText noticeDetails;//出诊的特殊公告内容
	private RelativeLayout noticeTime;//选择出诊时间
	private TextView noticeStatus;//出诊时间文本框
	private TextView myBtn;//提交按钮
	CustomProgressDialog progDialog;
	AppJsonNetComThread netComThread;
	/**
	 * End of the notice in epoch seconds. It stays 0 until it is loaded or picked, and the submit
	 * button rejects 0 or less.
	 */
	long EndTime;
	
	/**
	 * Created when the activity object is built, so it is bound to that thread's looper. It is the
	 * callback target of every AppJsonNetComThread created in PostMsg.
	 */
	Handler handler =new Handler(Looper.myLooper()){
		public void handleMessage(Message msg) {
			// Dismissed before the branches so the spinner also closes on a network failure or an
			// unrecognised message code.
			progDialog.dismiss();
			
			if(msg.what==0)
			{
				CommonUtils.TostMessage(MyOutNotice.this, "请求服务器失败 请检查网络连接");
			}else if(msg.what==14)
			{
				// Reads the reply from the most recently started thread, because PostMsg replaces
				// netComThread on each call.
				BaseError baseError=JSON.parseObject(netComThread.getRetnString(),BaseError.class);
				if(baseError.getErrcode()!=0)
				{
					CommonUtils.TostMessage(MyOutNotice.this, baseError.getErrmsg());
				}else{
					// The local profile changes only after errcode 0. The notice is read again
					// from the EditText here, so it is whatever the box holds when the reply
					// arrives.
					Config.DOC_PERSON.end_time=EndTime;
					Config.DOC_PERSON.notice=noticeDetails.getText().toString();//修改当前值
					CommonUtils.TostMessage(MyOutNotice.this, "提交成功");
					// RESULT_OK tells the calling screen that the notice changed before this
					// screen closes.
					setResult(RESULT_OK);
					finish();
				}
			}
			
			
			
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_out_notice);
		progDialog =new CustomProgressDialog(MyOutNotice.this);
		noticeDetails=(EditText)findViewById(R.id.my_out_notice_details);
		noticeTime=(RelativeLayout)findViewById(R.id.rl_my_outcall_notice);
		noticeStatus=(TextView)findViewById(R.id.my_outcall_notice_status);
		myBtn=(TextView)findViewById(R.id.my_outcall_notice_btn);
		
		if(Config.DOC_PERSON.notice!=null)
		{
			noticeDetails.setText(Config.DOC_PERSON.notice);
			// Puts the cursor after the existing text so typing continues at the end.
			noticeDetails.setSelection(Config.DOC_PERSON.notice.length());
		}
		
	    if(Config.DOC_PERSON.end_time>0)
		{
		   // end_time is in seconds, so it is scaled to milliseconds for formatting; 1700000000
		   // becomes 1700000000000.
		   String dateTime=CommonUtils.getFormatCurrnetTime(Config.DOC_PERSON.end_time*1000, "yyyy年-MM月-dd日");
		   noticeStatus.setText(dateTime);
		   EndTime=Config.DOC_PERSON.end_time;
		}
		
		noticeTime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picker always opens on today's date, not on the stored end date.
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(System.currentTimeMillis());
				DatePickerDialog mDialog = new DatePickerDialog(
						MyOutNotice.this, new OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker datePicker, int year,
									int monthOfYear, int dayOfMonth) {// 绑定监听器
								// Year, month and day are set first, then the time of day is
								// moved to the last second of the chosen day so the check below
								// accepts today and the notice covers that whole day.
								Calendar calendar = Calendar.getInstance();
								calendar.set(	datePicker.getYear(),
										datePicker.getMonth(),
										datePicker.getDayOfMonth());
								calendar.set(Calendar.HOUR_OF_DAY, 23);
								calendar.set(Calendar.MINUTE, 59);
								calendar.set(Calendar.SECOND, 59);
								// Because the time is already 23:59:59, any earlier day is
								// rejected while today passes.
								if (calendar.getTimeInMillis() < System
										.currentTimeMillis()) {
									CommonUtils.TostMessage(MyOutNotice.this, "选择时间不合法");
									return;
								}
								 
								 // Dividing by 1000 converts to seconds and drops the leftover
								 // milliseconds that Calendar.getInstance carried over.
								 EndTime=calendar.getTimeInMillis()/1000;

								 SimpleDateFormat sdf = new SimpleDateFormat("yyyy年-MM月-dd日");
								 String dateTime = sdf.format(calendar.getTime());
								 noticeStatus.setText(dateTime);
							}
						}, c.get(Calendar.YEAR), // 传入年份
						c.get(Calendar.MONTH), // 传入月份
						c.get(Calendar.DAY_OF_MONTH)// 传入天数
						);
				mDialog.show();
			}
		});
		
		myBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {//提交按钮
				String ndetailString=noticeDetails.getText().toString();
			    if(CommonUtils.stringIsNullOrEmpty(ndetailString))
			    {
			    	CommonUtils.TostMessage(MyOutNotice.this, "请输入主题");
			    	return;
			    }
			    
			    // Also catches a screen opened with no stored end_time when the user has not
			    // picked a date yet.
			    if(EndTime<=0)
			    {
			    	CommonUtils.TostMessage(MyOutNotice.this, "请输入截止时间");
			    	return;
			    }
			    
			   TeleServiceBean serviceSet=new TeleServiceBean(); 
			   serviceSet.setSetting_type(TelSettingEnum.TYPE_NOTICE_INFO.getIndex());
			   serviceSet.setToken(Config.APP_TOKEN);
			   serviceSet.setUser_id(Config.APP_USERID);
			   
			   Map<String, Object> paramMap=new HashMap<String, Object>();
			   paramMap.put("content", ndetailString);
			   // EndTime is sent as a long in seconds, the same unit the handler writes back to
			   // end_time.
			   paramMap.put("end_time", EndTime);
			   
			   serviceSet.setParam(paramMap);
			   // onCreate has already created progDialog, so the cancelAble flag is not applied on
			   // this path.
			   PostMsg(34, JSON.toJSONString(serviceSet), true);
			}
		});
		
		TeleServiceBean serviceSet=new TeleServiceBean(); 
		serviceSet.setSetting_type(TelSettingEnum.TYPE_NOTICE_INFO.getIndex());
		serviceSet.setToken(Config.APP_TOKEN);
		serviceSet.setUser_id(Config.APP_USERID);
		
		Map<String, Object> paramMap=new HashMap<String, Object>();
		paramMap.put("doctor_id", Config.APP_USERID);
		
		serviceSet.setParam(paramMap);
	}
	
	/**
	 * A new thread is created for each call and overwrites netComThread. It is started before the
	 * spinner is shown.
	 */
	private void PostMsg(final int cmdid,final String postring,boolean cancelAble)
	{
		if(progDialog==null)
		{
			progDialog =new CustomProgressDialog(this);
			progDialog.setCancelable(cancelAble);
		}

		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(cmdid);
		netComThread.SetJsonStr(postring);
		netComThread.start();
		progDialog.show();
	}
	
}
