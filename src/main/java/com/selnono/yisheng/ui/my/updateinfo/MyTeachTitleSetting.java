/*
 * Lets the doctor pick a teaching title from a fixed list, and a tap saves it at once. The choice
 * is kept in nameString, and PostMsg sends it as tech_title in a UserInfoDetail with token, user
 * id and the current sex. When the reply's errcode is 0, handler stores the title in
 * Config.DOC_PERSON.tech_title and returns it under the "NAMESET" extra.
 */
package com.selnono.yisheng.ui.my.updateinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.tele.TelPriceSettingAdapter;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.user.UserInfoDetail;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

public class MyTeachTitleSetting extends BaseActivity {
	private TextView tvName;
	ListView listNames;
	/**
	 * onItemClick indexes this array by row position, and the adapter is built from it, so rows
	 * and entries stay aligned.
	 */
	String[] lists = { "教授", "副教授", "研究员", "副研究员", "讲师", "助教", "无职称"};
	TelPriceSettingAdapter adapter;
	private AppJsonNetComThread netComThread;
	private String nameString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tele_service_setting_price);
		 tvName=(TextView) findViewById(R.id.tv_service_setting_tip);
		listNames = (ListView) findViewById(R.id.list_service_setting_price);
		adapter = new TelPriceSettingAdapter(this, lists);
		listNames.setAdapter(adapter);
		// Must follow setAdapter, since it measures rows through the adapter.
		setListViewHeight(listNames);
		tvName.setText("选择教学职称");
		listNames.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Kept in a field because handler needs it after the reply; a second tap before
				// then overwrites it.
				nameString=lists[arg2];
				UserInfoDetail userDetail = new UserInfoDetail();
				userDetail.setTech_title(nameString);
				userDetail.setToken(Config.APP_TOKEN);
				userDetail.setUser_id(Config.APP_USERID);
				userDetail.setSex(Config.DOC_PERSON.sex);
				PostMsg(userDetail);
			}
		});
	}
	private CustomProgressDialog progDialog = null;
	Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			progDialog.dismiss();
			if (msg.what == 0) {
				CommonUtils.TostMessage(MyTeachTitleSetting.this, "保存失败 请检查网络连接");
			} else if (msg.what == 5) {
				BaseError baseError = JSON.parseObject(
						netComThread.getRetnString(), BaseError.class);
				if (baseError.getErrcode() != 0) {
					CommonUtils.TostMessage(MyTeachTitleSetting.this, "保存失败:" + baseError.getErrmsg());
				} else {
					Config.DOC_PERSON.tech_title=nameString;
					Intent intent = new Intent();
					intent.putExtra("NAMESET", nameString);
					MyTeachTitleSetting.this.setResult(Activity.RESULT_OK,intent);
					finish();
				}
			}
		}
	};
	private void PostMsg(UserInfoDetail uf) {
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(5);
		netComThread.SetJsonStr(JSON.toJSONString(uf));
		netComThread.start();
		// Created on the first save only; handler dismisses it on this same thread after this
		// method returns, so it exists by then.
		if (progDialog == null) {
			progDialog = new CustomProgressDialog(this);
		}
		progDialog.show();
	}
	/**
	 * Makes the list as tall as all its rows: each row is measured unconstrained by measure(0, 0),
	 * and dividers between rows are added. Example: seven 48px rows with 1px dividers give 336 + 6
	 * = 342px.
	 */
	private void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int totalHeight = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
}
