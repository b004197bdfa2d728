/*
 * Lets the user choose consultation time slots for each weekday in an expandable list, loading the
 * saved schedule from the server when the screen opens and posting the new choice on save.
 * onCreate wires the two click handlers and sends the load request through PostMsg; handler
 * receives each reply, and for a load reply it turns the weekday and time-id records into
 * timeSetMap before SetView builds the adapter over that map. On save, the adapter's GetAllSet
 * result becomes TeleTimeLaw records with 1-based weekdays and comma-joined ids, which are then
 * posted. On success a short weekday summary goes back to the caller through setResult.
 */
package com.selnono.yisheng.ui.tele;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.tele.tele_timeset_adapter;
import com.selnono.yisheng.enums.TelSettingEnum;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.BasePostBean;
import com.selnono.yisheng.net.bean.tele.TeleServiceBean;
import com.selnono.yisheng.net.bean.tele.TeleTimeLaw;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.ChatActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelTimeSetting extends BaseActivity {
	/**
	 * Replaced on every PostMsg call; handler reads the reply text from whichever thread was
	 * started last.
	 */
	private AppJsonNetComThread netComThread;

	/**
	 * 加载进度框
	 */
	private CustomProgressDialog progDialog = null;

	/**
	 * Records in server form: weekday 1-7 plus a comma-separated time id string that is empty when
	 * the day has no slots. It is filled from the load reply, rebuilt on save and counted in the
	 * save-success branch.
	 */
	List<TeleTimeLaw> teleTimeList;
	// 星期索引(0-6) -> 所选时间段ID
	Map<Integer, List<Integer>> timeSetMap = new HashMap<Integer, List<Integer>>();
	ExpandableListView expandList;
	tele_timeset_adapter timeset_adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tele_time_setting);
		progDialog = new CustomProgressDialog(this);
		TextView tvsave = (TextView) this.findViewById(R.id.tele_timesetting);
		RelativeLayout rtlXiaomai =  (RelativeLayout) findViewById(R.id.rl_xiaomi);
		
		rtlXiaomai.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TelTimeSetting.this, ChatActivity.class);
				intent.putExtra("userId", "selnono_10001");
				startActivity(intent);
			}
		});
		
		tvsave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 提交所选择的时间组
				if (timeset_adapter == null) {
					return;
				}
				// Keys from the adapter are 0-based day indexes, so the weekday + 1 below gives
				// the 1-7 values that the load branch later shifts back down by one.
				timeSetMap = timeset_adapter.GetAllSet();
				if (timeSetMap.size() > 0) {
					if (teleTimeList == null) {
						teleTimeList = new ArrayList<TeleTimeLaw>();
					} else {
						teleTimeList.clear();
					}
					for (Map.Entry<Integer, List<Integer>> entry : timeSetMap
							.entrySet()) {
						Integer weekday = Integer
								.parseInt(entry.getKey().toString());
						List<Integer> tiems = entry.getValue();
						if (tiems.size() > 0) {
							TeleTimeLaw timeLaw = new TeleTimeLaw();
							timeLaw.setWeekday(weekday + 1);
							// Example: ids [3,5] build "3,5," and the substring drops the trailing
							// comma to leave "3,5"; the size check above ensures at least one
							// comma, so the end index is never negative.
							String timeIDS = "";
							for (Integer t : tiems) {
								timeIDS += t + ",";
							}
							timeLaw.setTime_id(timeIDS.substring(0,
									timeIDS.length() - 1));
							teleTimeList.add(timeLaw);
						} else {
							// A day that is in the map but has no ids is still sent, with an empty
							// time id, rather than being left out of the list.
							TeleTimeLaw timeLaw = new TeleTimeLaw();
							timeLaw.setWeekday(weekday + 1);
							timeLaw.setTime_id("");
							teleTimeList.add(timeLaw);
						}
					}
					if (teleTimeList.size() > 0) {
						// The payload nests as param.time_list."1" -> record list, and the load
						// branch reads the same "1" key back.
						Map<String, Object> ServiceMap = new HashMap<String, Object>();
						ServiceMap.put("1", teleTimeList);
						TeleServiceBean serviceTimeSet = new TeleServiceBean();
						serviceTimeSet
								.setSetting_type(TelSettingEnum.TYPE_PHONE_SERVICE_TIME
										.getIndex());
						serviceTimeSet.setToken(Config.APP_TOKEN);
						serviceTimeSet.setUser_id(Config.APP_USERID);
						Map<String, Object> serviceMap2 = new HashMap<String, Object>();
						serviceMap2.put("time_list", ServiceMap);
						serviceTimeSet.setParam(serviceMap2);
						PostMsg(JSON.toJSONString(serviceTimeSet), 34);
					}
				} else {
					CommonUtils.TostMessage(TelTimeSetting.this, "您未设置咨询时间");
				}
			}
		});
		// This is the initial load request. SetView runs only once its reply arrives, so until
		// then the save click returns early because timeset_adapter is still null.
		BasePostBean basePostBean = new BasePostBean();
		basePostBean.setToken(Config.APP_TOKEN);
		basePostBean.setUser_id(Config.APP_USERID);
		PostMsg(JSON.toJSONString(basePostBean), 32);

	}

	/**
	 * Group order Monday to Sunday matches map keys 0-6, so the days restored into timeSetMap show
	 * up under the right headers.
	 */
	void SetView() {
		List<String> listTiles = new ArrayList<String>(7);
		listTiles.add("星期一");
		listTiles.add("星期二");
		listTiles.add("星期三");
		listTiles.add("星期四");
		listTiles.add("星期五");
		listTiles.add("星期六");
		listTiles.add("星期日");
		expandList = (ExpandableListView) this
				.findViewById(R.id.tele_timesetting_list);
		timeset_adapter = new tele_timeset_adapter(this,
				listTiles, timeSetMap);
		expandList.setAdapter(timeset_adapter);
		// Clicking a group header toggles whether that group is expanded or collapsed.
		timeset_adapter.onTimeSetClick = new tele_timeset_adapter.timesetclick() {
			@Override
			public void clickpostion(int postion) {
				if (expandList.isGroupExpanded(postion)) {
					expandList.collapseGroup(postion);
				} else {
					expandList.expandGroup(postion);
				}
			}
		};
	}

	/**
	 * Bound to the looper of the thread that constructs the activity. Every reply dismisses the
	 * progress dialog before branching on msg.what.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			progDialog.dismiss();
			if (msg.what == 0) { // 网络问题
				CommonUtils
						.TostMessage(TelTimeSetting.this, "连接服务器失败 请检查网络连接");
				finish();
			} else if (msg.what == 14) {
				BaseError error = JSON.parseObject(
						netComThread.getRetnString(), BaseError.class);
				if (error.getErrcode() == 0) {
					CommonUtils.TostMessage(TelTimeSetting.this, "设置成功");
					// Counts the days that have at least one slot. Example: with 5 such days,
					// timesize is 5 > 3, so the summary uses short labels like "一,二,三,四,五"; with 2
					// days it uses the longer "周一,周三" form.
					int timesize = teleTimeList.size();
					for (TeleTimeLaw law : teleTimeList) {
						if (CommonUtils.stringIsNullOrEmpty(law.getTime_id())) {
							timesize--;
						}
					}
					Map<Integer, String> viewMap = new HashMap<Integer, String>();
					viewMap.put(1, timesize > 3 ? "一" : "周一");
					viewMap.put(2, timesize > 3 ? "二" : "周二");
					viewMap.put(3, timesize > 3 ? "三" : "周三");
					viewMap.put(4, timesize > 3 ? "四" : "周四");
					viewMap.put(5, timesize > 3 ? "五" : "周五");
					viewMap.put(6, timesize > 3 ? "六" : "周六");
					viewMap.put(7, timesize > 3 ? "日" : "周日");
					String viewString = "";
					// The summary follows teleTimeList order and skips empty days; it is returned
					// to the caller as the TIMESET extra.
					for (TeleTimeLaw law : teleTimeList) {
						if (!CommonUtils
								.stringIsNullOrEmpty(law.getTime_id())) {
							viewString += viewMap.get(law.getWeekday()) + ",";
						}
					}
					if (viewString.length() > 0) {
						viewString = viewString.substring(0,
								viewString.length() - 1);
					}
					Intent intent = new Intent();
					intent.putExtra("TIMESET", viewString);
					TelTimeSetting.this.setResult(RESULT_OK, intent);
					finish();
				} else {
					CommonUtils.TostMessage(TelTimeSetting.this,
							error.getErrmsg());
				}
			} else if (msg.what == 11) {
				BaseError error = JSON.parseObject(
						netComThread.getRetnString(), BaseError.class);
				if (error.getErrcode() != 0) {
					CommonUtils.TostMessage(TelTimeSetting.this,
							error.getErrmsg());
				} else {
					CommonUtils.TostMessage(TelTimeSetting.this, "设置成功");
					finish();
				}
			} else if (msg.what == 12) {
				BaseError error = JSON.parseObject(
						netComThread.getRetnString(), BaseError.class);
				if (error.getErrcode() != 0) {
					CommonUtils.TostMessage(TelTimeSetting.this,
							error.getErrmsg());
				} else {
					// A response of three characters or fewer counts as no saved schedule, and the
					// list is shown over an empty map.
					if (error.getResponse().length() <= 3) {
						SetView();
					} else {
						String jsonString = JSON.parseObject(
								error.getResponse()).getString("1");
						if (jsonString != null) {
							teleTimeList = JSON.parseArray(jsonString,
									TeleTimeLaw.class);
						}
						if (teleTimeList != null && teleTimeList.size() > 0) {
							for (TeleTimeLaw law : teleTimeList) {
								String ids = law.getTime_id();
								List<Integer> listsel = new ArrayList<Integer>();
								// An empty id string keeps the day as a key with an empty list, a
								// string with commas is split, and a single id is parsed directly.
								// Each weekday 1-7 becomes key 0-6.
								if (CommonUtils.stringIsNullOrEmpty(ids)) {
									// 当天未设置时间
									timeSetMap
											.put(law.getWeekday() - 1, listsel);
								} else if (ids.indexOf(",") > 0) {
									String[] idlist = ids.split(",");
									for (String ss : idlist) {
										listsel.add(Integer.parseInt(ss));
									}
									timeSetMap
											.put(law.getWeekday() - 1, listsel);
								} else {
									listsel.add(Integer.parseInt(ids));
									timeSetMap
											.put(law.getWeekday() - 1, listsel);
								}
							}
						}
						SetView();
					}
				}
			}
		}

	};

	/******************************************* 内部函数 **************************************************/

	private void PostMsg(String jsonString, int cmd) {
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(cmd);
		netComThread.SetJsonStr(jsonString);
		netComThread.start();
		progDialog.show();
	}

}
