/*
 * Shows and edits the chat service settings: an on/off switch and a per-use price. onCreate wires
 * the two rows and posts an info request. PostMsg starts a network thread whose reply comes back
 * to handler, which fills in the switch and the price or reports errors. A toggle changes
 * ServiceID, the switch image and Config.DOC_PERSON.open_service before the reply arrives, keeping
 * the prior value so rollbackToggle can restore it on an error reply or a failed connection. Price
 * edits return from TelPriceSetting through onActivityResult and are posted with the same command
 * index as toggles.
 */
package com.selnono.yisheng.ui.pictxt;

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
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.enums.ServiceEnum;
import com.selnono.yisheng.enums.TelSettingEnum;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.tele.TeleServiceBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.tele.TelPriceSetting;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class PictxtServiceSetting extends BaseActivity {

	RelativeLayout rlOpen, rlPrice;
	ImageView OpenStatus;
	TextView tvPicPrice;
	private CustomProgressDialog progDialog = null;
	private AppJsonNetComThread netComThread;
	/**
	 * Status value from the server; CommonUtils.ServiceGetSatus tests the chat flag in it. It
	 * stays 0 until the info reply arrives.
	 */
	int ServiceID = 0;
	/**
	 * Snapshot and flag read only by rollbackToggle; togglePending is true while a switch change
	 * awaits its reply.
	 */
	private int serviceIDBeforeToggle = 0;
	private boolean togglePending = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pictxt_service_setting);
		progDialog = new CustomProgressDialog(this);
		progDialog.setCanceledOnTouchOutside(false);

		rlOpen = (RelativeLayout) findViewById(R.id.rl_pictxt_isopen);
		tvPicPrice = (TextView) findViewById(R.id.pictxt_service_price_num);
		rlPrice = (RelativeLayout) findViewById(R.id.rl_pictxt_price);
		OpenStatus = (ImageView) findViewById(R.id.pictxt_service_open_status);
		// ServiceID is still 0 here, so the switch shows the state derived from 0 until the info
		// reply redraws it.
		if (!CommonUtils.ServiceGetSatus(ServiceID, ServiceEnum.CHAT.getIndex())) {
			OpenStatus.setImageResource(R.drawable.switch_close);
		}
		rlOpen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!CommonUtils.isNetWorkConnected(PictxtServiceSetting.this)) {
					CommonUtils.TostMessage(PictxtServiceSetting.this, "当前网络不可用 请检查网络连接");
					// With no network the screen closes before any state is changed, so nothing
					// needs restoring.
					finish();
				} else {
					TeleServiceBean serviceSet = new TeleServiceBean();
					serviceSet.setSetting_type(TelSettingEnum.TYPE_OPEN_SERVICE.getIndex());
					serviceSet.setToken(Config.APP_TOKEN);
					serviceSet.setUser_id(Config.APP_USERID);
					// ServiceID, the switch image and Config.DOC_PERSON.open_service change as
					// soon as the request is sent. They are restored if the server rejects the
					// change or cannot be reached.
					serviceIDBeforeToggle = ServiceID;
					togglePending = true;
					// If chat is on, the value with chat turned off is computed and sent as
					// "type"; otherwise the value with it turned on. The whole new status value is
					// sent, not just the chat flag.
					if (CommonUtils.ServiceGetSatus(ServiceID, ServiceEnum.CHAT.getIndex())) {
						OpenStatus.setImageResource(R.drawable.switch_close);
						ServiceID = CommonUtils.ServiceSetStaus(ServiceEnum.CHAT.getIndex(), ServiceID, false);
						Map<String, Object> paramMap = new HashMap<String, Object>();
						paramMap.put("type", ServiceID);
						serviceSet.setParam(paramMap);
						PostMsg(JSON.toJSONString(serviceSet), 34, "正在关闭...");
						OpenStatus.setImageResource(R.drawable.switch_close);
						Config.DOC_PERSON.open_service = ServiceID;
					}else {
						ServiceID = CommonUtils.ServiceSetStaus(ServiceEnum.CHAT.getIndex(), ServiceID,
								true);
						Map<String, Object> paramMap = new HashMap<String, Object>();
						paramMap.put("type", ServiceID);
						serviceSet.setParam(paramMap);
						PostMsg(JSON.toJSONString(serviceSet), 34, "正在开通...");
						Config.DOC_PERSON.open_service = ServiceID;
						OpenStatus.setImageResource(R.drawable.switch_open);
					}
					
				}

			}
		});
		rlPrice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PictxtServiceSetting.this, TelPriceSetting.class);
				// 342 is the request code onActivityResult checks before reading the PRICESET
				// extra.
				startActivityForResult(intent, 342);
			}
		});
		TeleServiceBean serviceBean = new TeleServiceBean();
		serviceBean.setSetting_type(TelSettingEnum.TYPE_CHAT_INFO.getIndex());
		serviceBean.setToken(Config.APP_TOKEN);
		serviceBean.setUser_id(Config.APP_USERID);
		// Initial info request; only its successful reply sets ServiceID from the server and fills
		// the price label.
		PostMsg(JSON.toJSONString(serviceBean), 33, "获取中 请等待");
	}

	/**
	 * Each call replaces netComThread, so handler always reads the reply text of the most recently
	 * started request.
	 */
	private void PostMsg(String jsonString, int cmd, String showmsg) {
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(cmd);
		netComThread.SetJsonStr(jsonString);
		netComThread.start();
		progDialog.setMessage(showmsg);
		progDialog.show();
	}

	/**
	 * Acts only while a toggle is pending, so replies to the info or price requests, or a second
	 * call, leave state alone. The image is redrawn from the restored value rather than flipped.
	 */
	private void rollbackToggle() {
		if (togglePending) {
			togglePending = false;
			ServiceID = serviceIDBeforeToggle;
			Config.DOC_PERSON.open_service = serviceIDBeforeToggle;
			OpenStatus.setImageResource(CommonUtils.ServiceGetSatus(ServiceID, ServiceEnum.CHAT.getIndex())
					? R.drawable.switch_open : R.drawable.switch_close);
		}
	}

	/**
	 * Bound to the looper of the thread that creates the activity, so replies run on the UI thread
	 * where views can be changed.
	 */
	Handler handler = new Handler(Looper.myLooper()) {

		@Override
		public void handleMessage(Message msg) {
			progDialog.dismiss();
			// A failed connection undoes any pending toggle before the screen closes.
			if (msg.what == 0) {
				CommonUtils.TostMessage(PictxtServiceSetting.this, "连接服务器失败 请检查网络连接");
				rollbackToggle();
				finish();
			} else if (msg.what == 13) {
				BaseError error = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
				if (error.getErrcode() != 0) {
					CommonUtils.TostMessage(PictxtServiceSetting.this, error.getErrmsg());
					finish();
				} else {
					JSONObject serviceObject = JSON.parseObject(error.getResponse());
					PictxtServiceSetting.this.ServiceID = serviceObject.getIntValue("status");
					if (CommonUtils.ServiceGetSatus(ServiceID, ServiceEnum.CHAT.getIndex())) {
						OpenStatus.setImageResource(R.drawable.switch_open);
					} else {
						OpenStatus.setImageResource(R.drawable.switch_close);
					}
					int servicePrice = serviceObject.getIntValue("price");
					// A missing or non-positive price shows the default 60; for example, a price
					// of 0 displays "60/次".
					if (servicePrice <= 0) {
						servicePrice = 60;
					}
					if (servicePrice > 0) {
						tvPicPrice.setText(servicePrice + "/次");
					}

				}
			} else if (msg.what == 14) {
				// Reply to a toggle or price post. A nonzero errcode reverts a pending toggle, and
				// the flag is cleared either way so a later reply cannot roll it back.
				BaseError error = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
				if (error.getErrcode() != 0) {
					CommonUtils.TostMessage(PictxtServiceSetting.this, error.getErrmsg());
					rollbackToggle();
				}
				togglePending = false;
			}

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 342) {
			String setString = data.getStringExtra("PRICESET");
			// An empty result shows "未设置" and posts nothing.
			if (CommonUtils.stringIsNullOrEmpty(setString)) {
				tvPicPrice.setText("未设置");
			} else {
				try {
					// A non-numeric value throws before the label changes or anything is posted,
					// so the old label stays.
					int price = Integer.parseInt(setString);
					tvPicPrice.setText(setString + "/次");
					TeleServiceBean serviceSet = new TeleServiceBean();
					serviceSet.setSetting_type(TelSettingEnum.TYPE_CHAT_PRICE.getIndex());
					serviceSet.setToken(Config.APP_TOKEN);
					serviceSet.setUser_id(Config.APP_USERID);
					Map<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put("type", 1);
					paramMap.put("price", price);
					serviceSet.setParam(paramMap);
					// Clearing the flag makes this a price-only post, so an error reply to it
					// cannot revert the switch.
					togglePending = false;
					PostMsg(JSON.toJSONString(serviceSet), 34, "");
				} catch (NumberFormatException e) {
				}
			}

		}
	}
}
