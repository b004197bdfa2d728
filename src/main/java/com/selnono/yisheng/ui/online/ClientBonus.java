/*
 * Shows one month of invitation records: the doctor list and the patient list, their counts and a
 * total, with Previous and Next buttons to change the month. Each month change turns the month
 * into a begin/end range in epoch seconds with GetMothBeginTime and GetMothEndTime. GetInCome then
 * sends that range through a new AppJsonNetComThread. The thread answers through the handler field
 * on the thread that created the activity. The handler parses the reply, merges both lists into
 * listInvitation, and either fills the adapter and resizes the ListView or shows the empty view.
 */
package com.selnono.yisheng.ui.online;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.ClientBonusAdapter;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.InvitationList;
import com.selnono.yisheng.net.bean.TimeGetBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClientBonus extends BaseActivity{
	CustomProgressDialog progDialog;
	private TextView countTotal;
	RelativeLayout empty;
	LinearLayout holder;
	ClientBonusAdapter adapter;
	ListView myCountList;
	TextView txtCurrTime;
	TextView clientTotal,tonghangTotal;
	/**
	 * selectTime is the month on screen; currTime is fixed in onCreate and is the latest month the
	 * Next button can reach.
	 */
	long selectTime;
	long currTime;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.online_client_bonus);
		// Created before any request so that the handler's clear() and add() always have a list to
		// work on.
		listInvitation = new ArrayList<InvitationList>();
		progDialog = new CustomProgressDialog(this);
		// The dialog is dismissed only in handleMessage, which dismisses it for every message it
		// gets.
		progDialog.setCancelable(false);
		empty = (RelativeLayout)findViewById(R.id.client_bonus_empty);
		holder = (LinearLayout)findViewById(R.id.client_bonus_holder);
		ImageButton btnNext = (ImageButton)findViewById(R.id.client_bonus_next);
		ImageButton btnPre = (ImageButton)findViewById(R.id.client_bonus_pre);
		tonghangTotal = (TextView)findViewById(R.id.tonghang_bonus_total);
		clientTotal = (TextView)findViewById(R.id.client_bonus_total);
		txtCurrTime = (TextView)findViewById(R.id.client_bonus_time);
		countTotal = (TextView)findViewById(R.id.client_bonus_count_total);
		tvlook = (TextView)findViewById(R.id.client_bonus_look);
		myCountList = (ListView)findViewById(R.id.client_bonus_list);
		currTime = System.currentTimeMillis();
		txtCurrTime.setText(CommonUtils.getFormatCurrnetTime(currTime, "yyyy年MM月"));
		selectTime = currTime;
		// Both the list holder and the empty view stay hidden until the first reply decides which
		// one to show.
		empty.setVisibility(View.GONE);
		holder.setVisibility(View.GONE);
		GetInCome(GetMothBeginTime(currTime), GetMothEndTime(currTime));
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Next moves only while the selected month differs from the month of creation, so
				// it can never go past the current month.
				if(!CompareMoth(currTime,selectTime))
				{
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(selectTime);
					// Calendar.add clamps the day to the new month's length; only the month
					// matters, because the range is recomputed from it.
					calendar.add(Calendar.MONTH, 1);
					selectTime = calendar.getTimeInMillis();
					txtCurrTime.setText(CommonUtils.getFormatCurrnetTime(selectTime, "yyyy年MM月"));
					GetInCome(GetMothBeginTime(selectTime), GetMothEndTime(selectTime));
				}
			}
		});
		btnPre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Previous has no lower bound and can step back any number of months.
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(selectTime);
				calendar.add(Calendar.MONTH, -1);
				selectTime = calendar.getTimeInMillis();
				txtCurrTime.setText(CommonUtils.getFormatCurrnetTime(selectTime, "yyyy年MM月"));
				GetInCome(GetMothBeginTime(selectTime), GetMothEndTime(selectTime));
			}
		});
	}
	//设置Listview的高度
	private void setListViewHeight(ListView listView) {
		// Each row is built fresh through getView with a null convertView so it can be measured
		// outside normal layout.
		ListAdapter listAdapter = listView.getAdapter();
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers lie only between rows; three rows of 50 px with a 2 px divider give 150 + 2 * 2
		// = 154 px.
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
	boolean CompareMoth(long tm1,long tm2)
	{
		// Comparing the "yyyyMM" strings matches two times in the same calendar month of the same
		// year, whatever their day or time.
		String dt1 = CommonUtils.getFormatCurrnetTime(tm1, "yyyyMM");
		String dt2 = CommonUtils.getFormatCurrnetTime(tm2, "yyyyMM");
		LogUtil.i("dt:", dt1+","+dt2);
		return dt1.equals(dt2);
	}
	long GetMothBeginTime(long curtime)
	{
		// The time moves to day 1 at 00:00:00 of its month; the result is divided by 1000, so the
		// server gets seconds.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(curtime);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY,0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		LogUtil.i("ordertime:", CommonUtils.getFormatCurrnetTime(calendar.getTimeInMillis(), null));
		return calendar.getTimeInMillis()/1000;
	}
	long GetMothEndTime(long curtime)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(curtime);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY,0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		// The time moves to the start of the next month, then one second back, giving the last
		// second of the month, e.g. the 31st at 23:59:59 for a 31-day month.
		calendar.add(Calendar.MONTH, 1);
		long begtime = calendar.getTimeInMillis()-1000;
		LogUtil.i("ordertime2:",CommonUtils.getFormatCurrnetTime(begtime, null));
		return begtime/1000;
	}
	void GetInCome(long begin,long end)
	{
		// The request carries the range in seconds plus the stored token and user id, serialized
		// to JSON by fastjson.
		TimeGetBean baseParam = new TimeGetBean();
		baseParam.setBegin_date(begin);
		baseParam.setEnd_date(end);
		baseParam.setToken(Config.APP_TOKEN);
		baseParam.setUser_id(Config.APP_USERID);
		PostMsg(JSON.toJSONString(baseParam));
	}

	private AppJsonNetComThread netComThread;
	private void PostMsg(String jsonString) {

		// Every call starts a new thread and replaces this field, so the handler reads the reply
		// text from the most recent request.
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(59);
		netComThread.SetJsonStr(jsonString);
		netComThread.start();
		progDialog.setMessage("获取中 请等待");
		progDialog.show();
	}
	private TextView tvlook;
	private List<InvitationList> listInvitation;
	@SuppressWarnings("deprecation")
	Handler handler = new Handler(Looper.myLooper()) {

		@Override
		public void handleMessage(Message msg) {
			progDialog.dismiss();
			// what 0 means the request failed; 20 means a reply arrived; any other value only
			// closes the dialog.
			if (msg.what == 0) {
				CommonUtils.TostMessage(ClientBonus.this, "获取失败 请检查网络连接");
			} else if (msg.what == 20) {
				BaseError baseget = JSON.parseObject(
						netComThread.getRetnString(),
						BaseError.class);
				// A nonzero errcode shows the server's message and leaves the current list and
				// counters untouched.
				if (baseget.getErrcode()!=0) {
					CommonUtils.TostMessage(ClientBonus.this, baseget.getErrmsg());

				} else {
					// A response of three characters or fewer, such as "[]" or "{}", counts as no
					// data.
					if(baseget.getResponse()!=null && baseget.getResponse().length()>3)
					{
						JSONObject jsonall = JSON.parseObject(baseget.getResponse());
						countTotal.setText(jsonall.getString("total"));
						String doctorlist = jsonall.getString("doctor_list");
						String patientlist = jsonall.getString("patient_list");
						listInvitation.clear();
						// Both counters reset to 0 so a month missing one list doesn't keep the
						// previous month's count.
						tonghangTotal.setText("0");
						clientTotal.setText("0");
						if((patientlist!=null && patientlist.length()>3)
								||
						   (doctorlist!=null && doctorlist.length()>3))
						{
							if(doctorlist!=null && doctorlist.length()>3)
							{
								List<InvitationList> mylist = JSON.parseArray(doctorlist, InvitationList.class);
								tonghangTotal.setText(new StringBuilder(String.valueOf(mylist.size())).toString());
								// The parsed doctor list becomes listInvitation itself, so
								// patients added next go into that same list after the doctors.
								listInvitation = mylist;
							}
							if(patientlist!=null && patientlist.length()>3)
							{
								List<InvitationList> mylist2 = JSON.parseArray(patientlist, InvitationList.class);
								clientTotal.setText(new StringBuilder(String.valueOf(mylist2.size())).toString());
								for (InvitationList invitationList : mylist2) {
									// Action type 1 marks an entry as coming from the patient
									// list; doctor entries keep the type fastjson gave them.
									invitationList.setActionType(1);
									listInvitation.add(invitationList);
								}
							}
							// Sorts newest first. Each date must be a numeric string, or parseLong
							// throws. Equal dates compare as 0.
							Collections. sort(listInvitation,new Comparator<InvitationList>() {
								@Override
								public int compare(InvitationList lhs, InvitationList rhs) {
									long l1 = Long.parseLong( lhs.getDate());
									long l2 = Long.parseLong( rhs.getDate());
									return l1<l2?1:(l1>l2?-1:0);
								}
				            });
							// The holder is shown only when the merged list has entries.
							if(listInvitation.size() > 0)
							{
								holder.setVisibility(View.VISIBLE);
								empty.setVisibility(View.GONE);
							}
							// The adapter is created once; later months hand it the new list
							// through updateItem.
							if(adapter==null)
							{
								adapter = new ClientBonusAdapter(ClientBonus.this, listInvitation);
								myCountList.setAdapter(adapter);
							}else
							{
								adapter.updateItem(listInvitation);
							}
							// The height is set after the adapter has the new rows, since it is
							// measured from them.
							setListViewHeight(myCountList);
						}else
						{
							// Neither list holds data, so the empty view replaces the list.
							empty.setVisibility(View.VISIBLE);
							holder.setVisibility(View.GONE);
						}
					}
					else
					{
						empty.setVisibility(View.VISIBLE);
						holder.setVisibility(View.GONE);
					}
				}

			}

		}
	};
}
