/*
 * Shows a doctor the phone-consultation orders for one calendar month, one page per month. On
 * resume it checks whether the phone service is open; if so, it requests that month's orders. Prev
 * and next buttons move the selected month and fetch again. Each fetch goes through PostMsg, whose
 * reply passes a sequence check before reaching the shared handler. The handler parses the reply
 * into the list adapter, and tapping a row passes the order to TelAskDetail as JSON. The settings
 * label routes by the doctor's auth_status.
 */
package com.selnono.yisheng.ui.tele;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.tele.TelAskAdapter;
import com.selnono.yisheng.enums.ServiceEnum;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.TimeGetBean;
import com.selnono.yisheng.net.bean.tele.TeleSeachOrder;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.my.updateinfo.MySignEdit;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.util.Calendar;
import java.util.List;

public class TelAsk extends BaseActivity implements AdapterView.OnItemClickListener{

	TextView  tvSeting,txtTime;
	RelativeLayout isEmpty, isOpen,titleTime;
	CustomProgressDialog progDialog;
	List<TeleSeachOrder> listOrder;
	ListView teleList;	
	TelAskAdapter adapter;
	private AppJsonNetComThread netComThread;
	/**
	 * Counts requests sent by PostMsg; only the reply whose captured number equals this value is
	 * forwarded, so the netComThread the handler reads is the one that answered.
	 */
	private int requestSeq;
	private ImageButton btnnext,btnpre;
	/**
	 * Both are epoch milliseconds; selectTime is the month shown and the only input to the begin
	 * and end bounds of each fetch.
	 */
	long currTime,selectTime;
    /**
     * Bound to the looper of the thread that constructs the activity; it receives only replies
     * that PostMsg's sequence filter lets through.
     */
    Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before any branch, so any message code, even an unhandled
			// one, clears the spinner.
			progDialog.dismiss();
			if(msg.what == 0)
			{
				CommonUtils.TostMessage(TelAsk.this,"连接服务器失败 请检查网络连接");
			}else{
			
				// Codes other than 0 and 19 reach no branch, so only the dialog is dismissed.
				if(msg.what == 19)
				{
					BaseError baseError = JSON.parseObject(netComThread.getRetnString(),BaseError.class);
					
					if(baseError.getErrcode() != 0){
						//错误
						CommonUtils.TostMessage(TelAsk.this, baseError.getErrmsg());
					}else{
						// A response of three characters or fewer counts as no orders; for example
						// "[]" has length 2, so the list is hidden and the empty view shown.
						if(baseError.getResponse() == null || baseError.getResponse().length()<=3){
							teleList.setVisibility(View.GONE);
							isEmpty.setVisibility(View.VISIBLE);							
						}else{
							teleList.setVisibility(View.VISIBLE);
							isEmpty.setVisibility(View.GONE);
							listOrder = JSON.parseArray(baseError.getResponse(),TeleSeachOrder.class);
							// If parsing yields null, the list stays visible but the adapter keeps
							// its previous rows.
							if(listOrder!=null)
							{
								// The adapter is created once and later filled in place, so moving
								// between months reuses the same ListView adapter.
								if(adapter == null)
								{
									adapter = new TelAskAdapter(TelAsk.this, listOrder);
									teleList.setAdapter(adapter);
								}else{
									adapter.updateItem(listOrder);
								}
							}
						}
					}
				}

			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tele_ask);
		progDialog = new CustomProgressDialog(this);
		tvSeting = (TextView) findViewById(R.id.tele_ask_setting);
		titleTime = (RelativeLayout) findViewById(R.id.rl_ask_time);
		teleList = (ListView) findViewById(R.id.tele_ask_list);
		isEmpty = (RelativeLayout) findViewById(R.id.tele_ask_empty);
		isOpen = (RelativeLayout) findViewById(R.id.tele_ask_open);
		txtTime = (TextView) findViewById(R.id.tele_ask_time);
		btnnext = (ImageButton) findViewById(R.id.tele_ask_next);
		btnpre = (ImageButton) findViewById(R.id.tele_ask_pre);
		tvSeting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Status 0 offers the real-name certification screen, 1 opens service settings,
				// and any other value does nothing.
				if(Config.DOC_PERSON.auth_status == 0){
					
					AlertDialog.Builder builder = new AlertDialog.Builder(TelAsk.this);
					// The positive button has a null listener and only closes the dialog; the
					// negative button opens MySignEdit.
					builder.setTitle("您是未认证医生，请进行实名医师认证")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("取消", null)
					.setNegativeButton("前往", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					
					    	Intent intent= new Intent(TelAsk.this, MySignEdit.class);
							startActivity(intent);
					    }
					}).show();	
				}
				else if(Config.DOC_PERSON.auth_status == 1){
					Intent intent= new Intent(TelAsk.this, TelServiceSetting.class);
					// After that screen closes, onResume runs again and re-reads the open_service
					// flag before fetching.
					startActivityForResult(intent, 331);
				}
			}
		});
		btnnext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Calendar.add clamps the day to the new month's length, e.g. 31 January plus one
				// month gives the end of February. Only the month is used afterwards, so the clamp
				// changes nothing.
				Calendar c = Calendar.getInstance();				
				c.setTimeInMillis(selectTime);
				c.add(Calendar.MONTH, 1);
				selectTime = c.getTimeInMillis();
				txtTime.setText(CommonUtils.getFormatCurrnetTime(selectTime, "yyyy年MM月"));
				GetMyOrder(GetMothBeginTime(selectTime), GetMothEndTime(selectTime));
			}
		});
		btnpre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();				
				c.setTimeInMillis(selectTime);
				c.add(Calendar.MONTH, -1);
				selectTime = c.getTimeInMillis();
				txtTime.setText(CommonUtils.getFormatCurrnetTime(selectTime, "yyyy年MM月"));
				GetMyOrder(GetMothBeginTime(selectTime), GetMothEndTime(selectTime));
			}
		});
		teleList.setOnItemClickListener(this);
		currTime = System.currentTimeMillis();
		// The first fetch is not made here; onResume, which follows onCreate, issues it only when
		// the phone service is open.
		selectTime = currTime;
		txtTime.setText(CommonUtils.getFormatCurrnetTime(currTime, "yyyy年MM月"));
	}
	@Override
	protected void onResume() {
		super.onResume();
		// When the service is closed, only the "open service" panel shows; the list, the empty
		// view and the month header are all hidden, and nothing is fetched.
		if(CommonUtils.ServiceGetSatus(Config.DOC_PERSON.open_service, ServiceEnum.PHONE.getIndex()))
			{
				isOpen.setVisibility(View.GONE);
				titleTime.setVisibility(View.VISIBLE);				
				GetMyOrder(GetMothBeginTime(selectTime), GetMothEndTime(selectTime));
			}else{
				isOpen.setVisibility(View.VISIBLE);
				titleTime.setVisibility(View.GONE);
				teleList.setVisibility(View.GONE);
				isEmpty.setVisibility(View.GONE);
			}
	}
	
	/**
	 * Two timestamps are compared by their formatted year and month strings, so any two instants
	 * in the same local month are equal.
	 */
	boolean CompareMoth(long tm1,long tm2)
	{
		String dt1 = CommonUtils.getFormatCurrnetTime(tm1, "yyyyMM");
		String dt2 = CommonUtils.getFormatCurrnetTime(tm2, "yyyyMM");
		LogUtil.i("dt:", dt1+","+dt2);
		return dt1.equals(dt2);
	}
	
	/**
	 * Returns seconds, not milliseconds: e.g. any time in mid-March becomes 1 March 00:00:00
	 * local, divided by 1000.
	 */
	long GetMothBeginTime(long curtime)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(curtime);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		LogUtil.i("ordertime:", CommonUtils.getFormatCurrnetTime(c.getTimeInMillis(), null));
		return c.getTimeInMillis()/1000;
	}
	long GetMothEndTime(long curtime)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(curtime);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		// Moves to the first of the next month and steps back 1000 ms, giving the month's last
		// second, e.g. 31 March 23:59:59. The result is then converted to seconds.
		c.add(Calendar.MONTH, 1);
		long begtime = c.getTimeInMillis()-1000;
		LogUtil.i("ordertime2:", CommonUtils.getFormatCurrnetTime(begtime, null));
		return begtime/1000;
	}
	
	/**
	 * The bounds are in seconds, as returned by GetMothBeginTime and GetMothEndTime, and are sent
	 * with the global token and user id as one JSON body.
	 */
	void GetMyOrder(long begin,long end)
	{
		TimeGetBean baseParam = new TimeGetBean();
		baseParam.setBegin_date(begin);
		baseParam.setEnd_date(end);
		baseParam.setToken(Config.APP_TOKEN);
		baseParam.setUser_id(Config.APP_USERID);
		PostMsg(JSON.toJSONString(baseParam));
	}
	
	private void PostMsg(String jsonString) {
		// Each request starts a new thread; earlier ones are not stopped, and their replies are
		// dropped once a newer request has started.
		final int seq = ++requestSeq;
		// The wrapper posts to the same looper as handler and captures seq, so a slower older
		// thread that finishes later cannot overwrite the newer month's list.
		netComThread = new AppJsonNetComThread(new Handler(handler.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (seq == requestSeq) {
					handler.handleMessage(msg);
				}
			}
		});
		netComThread.setCmdIndex(41);
		netComThread.SetJsonStr(jsonString);
		netComThread.start();
		progDialog.show();
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Rows come from the adapter built in handler; the order is reserialized to JSON under
		// "ORDER", the key TelAskDetail reads.
		TeleSeachOrder cp = (TeleSeachOrder) adapter.getItem(position);
		Intent intent= new Intent(TelAsk.this, TelAskDetail.class);
		intent.putExtra("ORDER", JSON.toJSONString(cp));
		startActivity(intent);
	}
}
