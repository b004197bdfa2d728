/*
 * Shows a fixed list of seven teaching titles, and tapping one posts it at once through
 * AppJsonNetComThread with command index 5, along with the token, user id and the profile's
 * current sex. The handler checks the reply and, on success, stores the title in
 * Config.DOC_PERSON.tech_title and returns it to the caller under the extra "NAMESET" with
 * RESULT_OK.
 */
package com.selnono.yisheng.ui.my;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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

public class MyTeachNameSetting extends BaseActivity{
	TelPriceSettingAdapter adapter;
	ListView listNames;
	String[] lists = new String[]{"教授","副教授","研究员","副研究员","讲师","助教","无职称"};
	
	private TextView tvName;
	private ProgressDialog progDialog = null;
	private AppJsonNetComThread netComThread;
	/**
	 * The last tapped title, kept so the handler can store and return it after the reply.
	 */
	private String nameString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.tele_service_setting_price);
		tvName = (TextView) findViewById(R.id.tv_service_setting_tip);
		listNames = (ListView) findViewById(R.id.list_service_setting_price);
		adapter = new TelPriceSettingAdapter(this, lists);
		tvName.setText("选择教学职称");
		listNames.setAdapter(adapter);
		// Selecting a title saves it right away
		listNames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				nameString = lists[position];
				UserInfoDetail userDetail = new UserInfoDetail();
				userDetail.setTech_title(nameString);
				userDetail.setToken(Config.APP_TOKEN);
				userDetail.setUser_id(Config.APP_USERID);
				userDetail.setSex(Config.DOC_PERSON.sex);
				PostMsg(userDetail);
			}
		});


		
	}
	
	/**
	 * what 0 means the request failed and 5 is the reply to command 5; on an error code the screen
	 * stays open so another title can be picked.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			progDialog.dismiss();
			if (msg.what == 0) {
				CommonUtils.TostMessage(MyTeachNameSetting.this, "保存失败 请检查网络连接");
			} else if (msg.what == 5) {
				BaseError error = JSON.parseObject(netComThread.getRetnString(),BaseError.class);
				if (error.getErrcode() != 0)
					CommonUtils.TostMessage(MyTeachNameSetting.this,"保存失败:" + error.getErrmsg());
				else {
					Config.DOC_PERSON.tech_title = nameString;
					Intent intent = new Intent();
					intent.putExtra("NAMESET", nameString);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		};
	};

	private void PostMsg(UserInfoDetail uf) {
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(5);
		netComThread.SetJsonStr(JSON.toJSONString(uf));
		netComThread.start();
		// The dialog is created on first use; the handler can dismiss it safely because replies
		// are processed on this looper only after PostMsg has returned.
		if (progDialog == null) {
			progDialog = new ProgressDialog(this);
		}
		progDialog.show();
	}
}
