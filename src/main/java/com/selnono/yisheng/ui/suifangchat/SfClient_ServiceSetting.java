/*
 * Shows and edits the follow-up chat price kept in Config.DOC_PERSON.sf_price, and sends every
 * change to the server. onCreate sets up the price row and may send a first-time price, onResume
 * redraws the label from Config, and onActivityResult applies a price returned by
 * SfClientPriceSetting. Each request goes through PostMsg, which starts a new AppJsonNetComThread
 * that reports back to the shared handler.
 */
package com.selnono.yisheng.ui.suifangchat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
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

import java.util.HashMap;
import java.util.Map;

public class SfClient_ServiceSetting extends BaseActivity {
	private RelativeLayout rlPrice_suifang;
	private TextView tvPicPrice_suifang;
	
	/**
	 * The Looper is taken when the activity is built, so replies from the network threads run here
	 * on that thread. A message of 0 means the connection failed. A message of 14 is parsed as
	 * BaseError and shows a toast only when errcode is not zero.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				CommonUtils.TostMessage(SfClient_ServiceSetting.this, "连接服务器失败 请检查网络连接");
			} else if (msg.what == 14) {
				BaseError base = JSON.parseObject(((AppJsonNetComThread) msg.obj).getRetnString(), BaseError.class);
				if (base.getErrcode() != 0) {
					CommonUtils.TostMessage(SfClient_ServiceSetting.this, base.getErrmsg());
				}
			}
		}
	};
	/**
	 * Holds only the most recent thread, because each PostMsg call replaces it.
	 */
	private AppJsonNetComThread netComThread;
	RelativeLayout rlOpen;
	RelativeLayout rlPrice;
	TextView tvPicPrice;
	int ServiceID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sf_service_setting);
		rlPrice_suifang = ((RelativeLayout) findViewById(R.id.rl_suifang_pictxt_price));
		tvPicPrice_suifang = ((TextView) findViewById(R.id.pictxt_price_suifang_num));
		rlPrice_suifang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SfClient_ServiceSetting.this, SfClientPriceSetting.class);
				intent.putExtra("TYPE", 1);
				// onActivityResult handles only results that carry this request code, 343.
				startActivityForResult(intent, 343);
			}
		});
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// If the FIRSTSET extra is missing, this is false and no request is sent.
			boolean frommfirst = bundle.getBoolean("FIRSTSET", false);
			if (frommfirst) {
				// The price is sent on first setup only when it equals 20. Any other value sends
				// nothing from here.
				if (Config.DOC_PERSON.sf_price == 20) {
					TeleServiceBean tsb = new TeleServiceBean();
					tsb.setSetting_type(TelSettingEnum.TYPE_CHAT_SUIFANGPRICE.getIndex());
					tsb.setToken(Config.APP_TOKEN);
					tsb.setUser_id(Config.APP_USERID);
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("price", Config.DOC_PERSON.sf_price);
					tsb.setParam(param);
					this.PostMsg(JSON.toJSONString(tsb), 34, "");
					// The status is set as soon as the request thread starts. It does not wait for
					// the server's reply.
					Config.DOC_PERSON.sf_status = 1;
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A price of zero or less shows the free label. For example, a price of 30 shows "30元/次".
		if (Config.DOC_PERSON.sf_price <= 0) {
			tvPicPrice_suifang.setText("免费");
		}else{
			tvPicPrice_suifang.setText(Config.DOC_PERSON.sf_price+"元/次");
		}
	}

	private void PostMsg(String msg, int cmdID, String URL) {
		this.netComThread = new AppJsonNetComThread(handler);
		this.netComThread.setCmdIndex(cmdID);
		this.netComThread.SetJsonStr(msg);
		netComThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 343) {
				// A missing or empty PRICESET shows the not-set label and sends nothing.
				String setString = data.getStringExtra("PRICESET");
				if (CommonUtils.stringIsNullOrEmpty(setString)) {
					tvPicPrice_suifang.setText("未设置");
				} else {
					try {
						// "0" shows the free label but is still sent as 0, and "15" shows "15元/次".
						// Text that is not a number throws, and the catch leaves the label, the
						// server and Config unchanged.
						int price=Integer.parseInt(setString);
						if (price==0) {
							tvPicPrice_suifang.setText("免费");
						} else {
							tvPicPrice_suifang.setText(setString+"元/次");
						}
						TeleServiceBean tpb = new TeleServiceBean();
						tpb.setSetting_type(TelSettingEnum.TYPE_CHAT_SUIFANGPRICE.getIndex());
						tpb.setToken(Config.APP_TOKEN);
						tpb.setUser_id(Config.APP_USERID);
						Map<String, Object> param = new HashMap<String, Object>();
						param.put("price", price);
						tpb.setParam(param);
						this.PostMsg(JSON.toJSONString(tpb), 34, "");
						// Config is updated here, so the next onResume redraws the label with this
						// price.
						Config.DOC_PERSON.sf_price=price;
						Config.DOC_PERSON.sf_status=1;
					} catch (NumberFormatException e) {
					}
				}
			} 
		}
	}
}
