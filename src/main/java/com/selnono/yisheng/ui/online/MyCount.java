/*
 * Shows the user's income for one calendar month and lets the user step back a month at a time, or
 * forward but never past the current month. Each month change turns the selected time into begin
 * and end bounds in seconds, posts them as JSON on a network thread with command index 40, and
 * shows a blocking progress dialog. The thread reports back through the handler, which closes the
 * dialog and, on code 18, fills the list and three header totals or shows the empty view. currTime
 * stays fixed after creation, while selectTime tracks the month on screen.
 */
package com.selnono.yisheng.ui.online;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.selnono.yisheng.adapter.tele.TelMyCountAdapter;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.TimeGetBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.tele.IncomeList;
import com.selnono.yisheng.ui.tele.TelPaySetting;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.Calendar;
import java.util.List;

public class MyCount extends BaseActivity {
	long currTime;
	long selectTime;
	RelativeLayout empty;
	LinearLayout holder;
	ListView myCountList;
	TextView txtTotal, txtCurrTime;
	private TextView head_num;
	private TextView head_num2;
	private TextView head_num3;
	TelMyCountAdapter adapter;
	private ImageButton imsetting;
	// 网络请求
	private AppJsonNetComThread netComThread;
	ProgressDialog progDialog;
	/**
	 * Built on the looper of the thread that creates the activity, so results posted by the
	 * network thread are applied to the views on that thread.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Closed before any branch, so the dialog goes away on failure, server error and
			// success alike.
			progDialog.dismiss();
			// Code 0 means the request failed and 18 means a reply arrived; any other code only
			// closes the dialog.
			if (msg.what == 0) {
				CommonUtils.TostMessage(MyCount.this,
						"获取失败 请检查网络连接");
			} else if (msg.what == 18) {

				// The reply is read from the thread held in netComThread, which is the one started
				// by the latest PostMsg call.
				BaseError baseget = JSON.parseObject(
						netComThread.getRetnString(), BaseError.class);

				// 服务器返回数据失败
				if (baseget.getErrcode() != 0) {
					CommonUtils.TostMessage(MyCount.this, baseget.getErrmsg());
				} else {
					// 数据为空
					if (baseget.getResponse() == null
							|| baseget.getResponse().length() <= 3) {
						empty.setVisibility(View.VISIBLE);
						holder.setVisibility(View.GONE);
						myCountList.setVisibility(View.GONE);
					} else {
						JSONObject jsonall = JSON.parseObject(baseget
								.getResponse());
						String incomelist = jsonall.getString("incomelist");
						String non_payment = jsonall.getString("non_payment");// 获取未支付计费数量
						String payment = jsonall.getString("payment");// 获取已经支付计费

						// The same three-character threshold applies to the row list; the headers
						// are reset to 0 so figures from a previously shown month do not remain.
						if (incomelist == null || incomelist.length() <= 3) {
							head_num.setText("0");
							head_num2.setText("0");
							head_num3.setText("0");
							
							empty.setVisibility(View.VISIBLE);
							holder.setVisibility(View.GONE);
							myCountList.setVisibility(View.GONE);
						} else {
							holder.setVisibility(View.VISIBLE);
							myCountList.setVisibility(View.VISIBLE);
							empty.setVisibility(View.GONE);
							List<IncomeList> listIncome = JSON.parseArray(
									incomelist, IncomeList.class);
							// The unpaid and paid counts in the header come from the top-level
							// fields of the response, not from the rows.
							int non_paynum = JSON.parseObject(non_payment,
									Integer.class).intValue();
							int paynum = JSON.parseObject(payment,
									Integer.class).intValue();

							// The adapter is created on the first non-empty reply; later months
							// reuse it through updateItem.
							if (adapter == null) {
								adapter = new TelMyCountAdapter(MyCount.this,
										listIncome);
								myCountList.setAdapter(adapter);
							} else {
								adapter.updateItem(listIncome);
							}

							// Runs after the adapter holds the new rows, since the height is
							// measured from them.
							setListViewHeight(myCountList);

							// The total is the sum of every row's price; rows priced 30 and 50
							// give 80, shown both in txtTotal and in the first header.
							int money = 0;

							for (IncomeList cn : listIncome) {

								money += cn.getPrice();
								non_payment = non_payment + cn.getNon_payment();
								payment = payment + cn.getPayment();
							}
							
							txtTotal.setText(String.valueOf(money));

							head_num.setText(String.valueOf(money));
							head_num2.setText(String.valueOf(non_paynum));
							head_num3.setText(String.valueOf(paynum));
						}
					}
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tele_my_count);

		// Not cancelable, so the user cannot dismiss it while a request runs; only the handler or
		// onDestroy closes it.
		progDialog = new ProgressDialog(this);
		progDialog.setCancelable(false);

		empty = (RelativeLayout) findViewById(R.id.my_count_empty);
		holder = (LinearLayout) findViewById(R.id.my_count_holder);

		ImageButton btnNext = (ImageButton) findViewById(R.id.my_count_next);
		ImageButton btnPre = (ImageButton) findViewById(R.id.my_count_pre);

		txtTotal = (TextView) findViewById(R.id.my_count_total);
		txtCurrTime = (TextView) findViewById(R.id.my_count_time);
		head_num = (TextView) findViewById(R.id.tv_head_num);
		head_num2 = (TextView) findViewById(R.id.tv_head_num2);
		head_num3 = (TextView) findViewById(R.id.tv_head_num3);
		myCountList = (ListView) findViewById(R.id.my_count_list);
		imsetting = (ImageButton) findViewById(R.id.bt_count_setting);

		// 获取当前时间
		currTime = System.currentTimeMillis();
		txtCurrTime.setText(CommonUtils.getFormatCurrnetTime(currTime,
				"yyyy年MM月"));
		// 获取选择时间
		selectTime = currTime;
		// 获取收入信息 当前月份的一号 到 月末
		empty.setVisibility(View.GONE);
		// Both views stay hidden until the first reply decides which one to show.
		holder.setVisibility(View.GONE);
		GetInCome(GetMothBeginTime(currTime), GetMothEndTime(currTime));

		imsetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyCount.this, TelPaySetting.class);
				startActivity(intent);
			}
		});

		// 下一月
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果不是同一个月份，月份+1
				if (!CompareMoth(currTime, selectTime)) {

					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(selectTime);
					// Calendar.add carries into the year, so moving forward from December gives
					// January of the following year.
					calendar.add(Calendar.MONTH, 1);
					selectTime = calendar.getTimeInMillis();

					txtCurrTime.setText(CommonUtils.getFormatCurrnetTime(
							selectTime, "yyyy年MM月"));
					GetInCome(GetMothBeginTime(selectTime),
							GetMothEndTime(selectTime));
				}

			}
		});

		btnPre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(selectTime);
				// No lower bound is set, so the user can step back through any number of months.
				calendar.add(Calendar.MONTH, -1);
				selectTime = calendar.getTimeInMillis();

				txtCurrTime.setText(CommonUtils.getFormatCurrnetTime(
						selectTime, "yyyy年MM月"));
				GetInCome(GetMothBeginTime(selectTime),
						GetMothEndTime(selectTime));
			}
		});
	}

	// 是否是相同月份
	boolean CompareMoth(long tm1, long tm2) {
		// Compares formatted year-and-month strings, so the same month in different years counts
		// as different.
		String dt1 = CommonUtils.getFormatCurrnetTime(tm1, "yyyyMM");
		String dt2 = CommonUtils.getFormatCurrnetTime(tm2, "yyyyMM");
		LogUtil.i("dt:", dt1+","+dt2);
		return dt1.equals(dt2);
	}

	// 获取月份开始时间
	long GetMothBeginTime(long curtime) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(curtime);
		// Moves to the 1st of the month at 00:00:00 local time; a time on the 17th maps to the 1st
		// of that month.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		LogUtil.i("ordertime:", CommonUtils.getFormatCurrnetTime(calendar
				.getTimeInMillis(), null));
		// Returned in seconds; the leftover milliseconds from the original time are dropped by the
		// integer division.
		return calendar.getTimeInMillis() / 1000;
	}

	// 获取月份结束时间
	long GetMothEndTime(long curtime) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(curtime);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		// Adds one month to the start of the month and then subtracts one second, which gives the
		// last second of the month, for example 23:59:59 on the 30th for a 30-day month.
		calendar.add(Calendar.MONTH, 1);
		long begtime = calendar.getTimeInMillis() - 1000;

		LogUtil.i("ordertime2:", CommonUtils.getFormatCurrnetTime(begtime, null));
		return begtime / 1000;
	}

	// 获取收入信息
	void GetInCome(long begin, long end) {
		// The request body carries the range together with the token and user id taken from
		// Config.
		TimeGetBean baseParam = new TimeGetBean();
		baseParam.setBegin_date(begin);
		baseParam.setEnd_date(end);
		baseParam.setToken(Config.APP_TOKEN);
		baseParam.setUser_id(Config.APP_USERID);

		String input = JSON.toJSONString(baseParam);
		PostMsg(input);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so the dialog does not outlive the activity's window if a request is
		// still running.
		progDialog.dismiss();
	}

	// 网络请求
	private void PostMsg(String jsonString) {
		// A new thread is made for each request, and the field is replaced so the handler reads
		// the reply of the newest one.
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(40);
		netComThread.SetJsonStr(jsonString);
		netComThread.start();
		progDialog.setMessage("获取中 请等待");
		progDialog.show();
	}

	/**
	 * Measures each row with unspecified size specs and sets the ListView height to their sum plus
	 * the dividers, so every row is shown at once; three 100 px rows with 2 px dividers give 304.
	 */
	private void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		int totalHeight = 0;
		int count = listAdapter.getCount();
		for (int i = 0; i < count; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// There are count minus 1 dividers between rows, and Math.max keeps the divider term at 0
		// for an empty list.
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
}
