/*
 * Shows and edits a doctor's phone-consultation service: on/off state, price, available weekdays,
 * and whether a service contact is saved on the device. On start it checks the network and posts a
 * request for the current settings. The handler then draws the switch, price and weekday labels
 * from the reply. Toggling the switch updates the UI and the cached profile before the server
 * answers, and keeps a snapshot so a failed reply can restore them. Price and time are edited in
 * child activities whose results come back through onActivityResult. Leaving while the service is
 * on but price or time still reads "未设置" is intercepted by a confirmation dialog.
 */
package com.selnono.yisheng.ui.tele;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.enums.ServiceEnum;
import com.selnono.yisheng.enums.TelSettingEnum;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.tele.TeleServiceBean;
import com.selnono.yisheng.net.bean.tele.TeleTimeLaw;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelServiceSetting extends BaseActivity {
	RelativeLayout rlOpen;
	RelativeLayout rlTime;
	RelativeLayout rlPrice;
	RelativeLayout rlPhone;
	ImageView OpenStatus;
	TextView tvPhoneStaus;
	TextView tvPhonePrice;
	TextView tvPhoneTimeStatus;
	int ServiceID;// 服务开通状态
	/**
	 * Snapshot of ServiceID taken just before a toggle; rollbackToggle restores it.
	 */
	private int serviceIDBeforeToggle = 0;
	/**
	 * True from a toggle click until its reply arrives, so rollbackToggle only undoes a change
	 * that is still unconfirmed.
	 */
	private boolean togglePending = false;
	private AppJsonNetComThread netComThread;// 网络连接结构
	private CustomProgressDialog progDialog = null;

	/**
	 * Created during field initialisation on the UI thread, so replies from the network thread are
	 * handled on that thread and may touch views.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Every reply, success or failure, first closes the progress dialog opened by PostMsg.
			progDialog.dismiss();
			if (msg.what == 0) {
				CommonUtils.TostMessage(TelServiceSetting.this, "连接服务器失败 请检查网络连接");
				// A connection failure first undoes any pending toggle and then closes the screen.
				rollbackToggle();
				finish();
			} else if (msg.what == 13) {
				// 获取服务设置
				BaseError error = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
				// A non-zero errcode closes the screen, since without the settings reply there is
				// nothing to show.
				if (error.getErrcode() != 0) {
					CommonUtils.TostMessage(TelServiceSetting.this, error.getErrmsg());
					finish();
					return;
				}
				JSONObject serviceObject = JSON.parseObject(error.getResponse());
				ServiceID = serviceObject.getIntValue("status");
				// 显示开关图球
				if (CommonUtils.ServiceGetSatus(ServiceID, ServiceEnum.PHONE.getIndex())) {
					OpenStatus.setImageResource(R.drawable.switch_open);
				} else {
					OpenStatus.setImageResource(R.drawable.switch_close);
				}
				// 显示价格
				int servicePrice = serviceObject.getIntValue("price");
				// A price of 0 or below leaves the label with its layout text.
				if (servicePrice > 0) {
					tvPhonePrice.setText(servicePrice + "元");
				}
				// 获取星期时间
				String timeString = serviceObject.getString("time_list");
				// Length above 2 skips null, "{}" and "[]", so only a non-empty JSON value is
				// parsed.
				if (timeString != null && timeString.length() > 2) {
					JSONObject object = JSON.parseObject(timeString);
					// Only the entry under key "1" is read for the weekday list.
					String jsonString = object.getString("1");
					if (jsonString != null) {
						List<TeleTimeLaw> teleTimeList = JSON.parseArray(jsonString, TeleTimeLaw.class);
						if (teleTimeList.size() > 0) {
							Map<Integer, String> viewMap = new HashMap<Integer, String>();
							// More than three days use the short one-character names to keep the
							// label compact; for example, days 1 and 3 give "周一,周三", while days 1
							// to 5 give "一,二,三,四,五".
							viewMap.put(1, teleTimeList.size() > 3 ? "一" : "周一");
							viewMap.put(2, teleTimeList.size() > 3 ? "二" : "周二");
							viewMap.put(3, teleTimeList.size() > 3 ? "三" : "周三");
							viewMap.put(4, teleTimeList.size() > 3 ? "四" : "周四");
							viewMap.put(5, teleTimeList.size() > 3 ? "五" : "周五");
							viewMap.put(6, teleTimeList.size() > 3 ? "六" : "周六");
							viewMap.put(7, teleTimeList.size() > 3 ? "日" : "周日");
							String viewString = "";
							for (TeleTimeLaw law : teleTimeList) {
								viewString += viewMap.get(law.getWeekday()) + ",";
							}
							// Removes the trailing comma; the list is non-empty here, so there is
							// always at least one character to remove.
							viewString = viewString.substring(0, viewString.length() - 1);
							tvPhoneTimeStatus.setText(viewString);
						}
					}
				}

			} else if (msg.what == 14) {
				// Replies to toggle, cancel and price posts all arrive here. When no toggle is
				// pending, rollbackToggle does nothing, so a failed price update only shows the
				// error message.
				BaseError error = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
				if (error.getErrcode() != 0) {
					CommonUtils.TostMessage(TelServiceSetting.this, error.getErrmsg());
					rollbackToggle();
				}
				// Cleared whether or not the server accepted the change, so a later reply cannot
				// roll back this change.
				togglePending = false;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tele_service_setting);
		progDialog = new CustomProgressDialog(this);
		progDialog.setCanceledOnTouchOutside(false);
		rlOpen = (RelativeLayout) findViewById(R.id.rl_tele_isopen);
		rlPrice = (RelativeLayout) findViewById(R.id.rl_tele_price);
		rlTime = (RelativeLayout) findViewById(R.id.rl_tele_time);
		rlPhone = (RelativeLayout) findViewById(R.id.rl_tele_phone);
		OpenStatus = (ImageView) findViewById(R.id.tele_service_open_status);

		// At this point ServiceID still holds its default 0, because the server reply has not
		// arrived yet.
		if (!CommonUtils.ServiceGetSatus(ServiceID, ServiceEnum.PHONE.getIndex())) {
			OpenStatus.setImageResource(R.drawable.switch_close);
		}
		tvPhoneStaus = (TextView) findViewById(R.id.tele_service_phone_status);
		tvPhonePrice = (TextView) findViewById(R.id.tele_service_price_num);
		tvPhoneTimeStatus = (TextView) findViewById(R.id.tele_service_time_status);
		rlOpen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TeleServiceBean serviceSet = new TeleServiceBean();
				serviceSet.setSetting_type(TelSettingEnum.TYPE_OPEN_SERVICE.getIndex());
				serviceSet.setToken(Config.APP_TOKEN);
				serviceSet.setUser_id(Config.APP_USERID);
				// The switch image and the cached profile change before the server answers. They are
				// restored if the server rejects the change or cannot be reached.
				serviceIDBeforeToggle = ServiceID;
				// Set before the post so a reply that fails can find the snapshot.
				togglePending = true;
				// Flips the phone service state: a service that is on is switched off, one that is
				// off is switched on. The new combined value is sent as "type".
				if (CommonUtils.ServiceGetSatus(ServiceID, ServiceEnum.PHONE.getIndex())) {
					ServiceID = CommonUtils.ServiceSetStaus(ServiceEnum.PHONE.getIndex(), ServiceID, false);
					Map<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put("type", ServiceID);
					serviceSet.setParam(paramMap);
					PostMsg(JSON.toJSONString(serviceSet), 34, "正在关闭...");
					OpenStatus.setImageResource(R.drawable.switch_close);
					// Keeps the cached login profile in step with the optimistic state;
					// rollbackToggle resets it if the change fails.
					Config.DOC_PERSON.open_service = ServiceID;
				} else {
					ServiceID = CommonUtils.ServiceSetStaus(ServiceEnum.PHONE.getIndex(), ServiceID, true);
					Map<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put("type", ServiceID);
					serviceSet.setParam(paramMap);
					PostMsg(JSON.toJSONString(serviceSet), 34, "正在开通...");
					OpenStatus.setImageResource(R.drawable.switch_open);
					Config.DOC_PERSON.open_service = ServiceID;
				}
			}
		});
		rlPrice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TelServiceSetting.this, TelPriceSetting.class);
				// Request code 342 is matched in onActivityResult to handle the returned PRICESET
				// extra. No TYPE extra is passed, so the free-price row stays hidden.
				startActivityForResult(intent, 342);
			}
		});
		rlTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TelServiceSetting.this, TelTimeSetting.class);
				// Request code 341 is matched in onActivityResult to handle the returned TIMESET
				// extra.
				startActivityForResult(intent, 341);
			}
		});
		if (getServiceContact()) {
			tvPhoneStaus.setText("已保存");
		} else {
			tvPhoneStaus.setText("未保存");
		}
		rlPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The contact is inserted only while the label reads "未保存", so tapping again after
				// a successful save does nothing.
				if (tvPhoneStaus.getText().equals("未保存")) {
					if (insertPhone()) {
						tvPhoneStaus.setText("已保存");
					}
				}
			}
		});
		// Without a network the screen closes before any request is started.
		if (!CommonUtils.isNetWorkConnected(this)) {
			CommonUtils.TostMessage(this, "当前网络不可用 请检查网络连接");
			finish();
		} else {
			// 获取当前服务的时间和状态。价格
			TeleServiceBean serviceBean = new TeleServiceBean();
			serviceBean.setSetting_type(TelSettingEnum.TYPE_PHONE_SERVICE.getIndex());
			serviceBean.setToken(Config.APP_TOKEN);
			serviceBean.setUser_id(Config.APP_USERID);
			PostMsg(JSON.toJSONString(serviceBean), 33, "获取中 请等待");
		}
	}

	private void rollbackToggle() {
		// Restores the ID, cached profile and switch image only for an unconfirmed toggle, then
		// clears the flag so a second call has no effect.
		if (togglePending) {
			togglePending = false;
			ServiceID = serviceIDBeforeToggle;
			Config.DOC_PERSON.open_service = serviceIDBeforeToggle;
			OpenStatus.setImageResource(CommonUtils.ServiceGetSatus(ServiceID, ServiceEnum.PHONE.getIndex())
					? R.drawable.switch_open : R.drawable.switch_close);
		}
	}

	/*
	 * 连接网络上传服务信息
	 */
	private void PostMsg(String jsonString, int cmd, String showmsg) {
		// Each call starts a fresh thread and replaces netComThread, so the handler reads the
		// return string of the most recent request.
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(cmd);
		netComThread.SetJsonStr(jsonString);
		netComThread.start();
		progDialog.setMessage(showmsg);
		progDialog.show();
	}

	/*
	 * 把官方客服号码添加进通讯录
	 */
	public boolean insertPhone() {
		boolean success = true;
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Inserts a raw contact with null account type and name; the two data rows below link to
		// it by back-referencing the ID produced by operation index 0.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null)
				.withValue(RawContacts.AGGREGATION_MODE, 3).build());

		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(StructuredName.MIMETYPE, "vnd.android.cursor.item/name").withValue(StructuredName.DISPLAY_NAME, "示例官方客服").build());

		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, "vnd.android.cursor.item/phone_v2").withValue(Phone.NUMBER, "4001234567").withValue(Phone.TYPE, Phone.TYPE_HOME)
				.build());
		try {
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			// On failure the saved flag in MDApplication is left unchanged, so the label stays
			// "未保存" and the user can retry.
			return false;
		}
		MDApplication.getInstance().setSaveNumber(true);
		return success;
	}

	/*
	 * 获取服务号码保存状态
	 */
	public boolean getServiceContact() {
		return MDApplication.getInstance().GetSaveNumberStauts();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the phone service is on, back is consumed whenever the time or price label still
		// reads "未设置", and the confirmation dialog is shown instead.
		if (keyCode == KeyEvent.KEYCODE_BACK && CommonUtils.ServiceGetSatus(ServiceID, ServiceEnum.PHONE.getIndex())) {
			if (tvPhoneTimeStatus.getText().equals("未设置") || tvPhonePrice.getText().equals("未设置")) {
				settingOther();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void TitleGoBack(View view) {
		// Applies the same rule as onKeyDown to the title-bar back button.
		if (CommonUtils.ServiceGetSatus(ServiceID, ServiceEnum.PHONE.getIndex())) {
			if (tvPhoneTimeStatus.getText().equals("未设置") || tvPhonePrice.getText().equals("未设置")) {
				settingOther();
			} else {
				onBackPressed();
			}
		} else {
			onBackPressed();
		}
	}

	// 在选中电话服务后 退出时必须补全时间和价格
	private void settingOther() {
		// The positive button, labelled cancel, switches the phone service off, updates the cache,
		// posts the change and closes the screen without waiting for the reply. "继续完善" only
		// dismisses the dialog so the user can finish the setup.
		new AlertDialog.Builder(this).setTitle("开通服务需完善咨询价格和咨询时间设置").setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// 取消服务的选择 重新更新到服务器 不做提示成功
				TeleServiceBean serviceSet = new TeleServiceBean();
				serviceSet.setSetting_type(TelSettingEnum.TYPE_OPEN_SERVICE.getIndex());
				serviceSet.setToken(Config.APP_TOKEN);
				serviceSet.setUser_id(Config.APP_USERID);
				ServiceID = CommonUtils.ServiceSetStaus(ServiceEnum.PHONE.getIndex(), ServiceID, false);
				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("type", ServiceID);
				serviceSet.setParam(paramMap);
				Config.DOC_PERSON.open_service = ServiceID;// 更改登录缓存状态
				PostMsg(JSON.toJSONString(serviceSet), 34, "");
				finish();
			}
		}).setNegativeButton("继续完善", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 341) {
				// An empty or missing time result resets the label to "未设置", which re-arms the
				// exit check in onKeyDown and TitleGoBack.
				String setString = data.getStringExtra("TIMESET");
				if (CommonUtils.stringIsNullOrEmpty(setString)) {
					tvPhoneTimeStatus.setText("未设置");
				} else {
					tvPhoneTimeStatus.setText(setString);
				}
			} else if (requestCode == 342) {
				String setString = data.getStringExtra("PRICESET");
				if (CommonUtils.stringIsNullOrEmpty(setString)) {
					tvPhonePrice.setText("未设置");
				} else {
					// The label is updated before parsing, so a non-numeric result would still be
					// shown even though no request is sent. TelPriceSetting only returns digit
					// strings, including "0" for the free option.
					tvPhonePrice.setText(setString + "元");
					try {
						int price = Integer.parseInt(setString);
						TeleServiceBean serviceSet = new TeleServiceBean();
						serviceSet.setSetting_type(TelSettingEnum.TYPE_PHONE_PRICE.getIndex());
						serviceSet.setToken(Config.APP_TOKEN);
						serviceSet.setUser_id(Config.APP_USERID);
						Map<String, Object> paramMap = new HashMap<String, Object>();
						// The request sends a fixed "type" of 2 together with the parsed price,
						// e.g. "300" is sent as price 300.
						paramMap.put("type", 2);
						paramMap.put("price", price);
						serviceSet.setParam(paramMap);
						PostMsg(JSON.toJSONString(serviceSet), 34, "");
					} catch (NumberFormatException ex) {
					}
				}
			}
		}
	}
}
