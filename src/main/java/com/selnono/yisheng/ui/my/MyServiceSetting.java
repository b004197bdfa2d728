/*
 * Shows the service settings screen as three separate lists, each built from parallel label and
 * icon arrays handed to my_list_adapter. A tap is routed by its position within its own list to a
 * separate settings activity. The first list opens the clinic notice. The second opens telephone,
 * picture-text and follow-up consultation settings. The third opens the settlement account. Each
 * target is started with startActivity, so no result comes back to this screen.
 */
package com.selnono.yisheng.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.my.my_list_adapter;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.contact.MessegeNoticeSetting;
import com.selnono.yisheng.ui.pictxt.PictxtServiceSetting;
import com.selnono.yisheng.ui.suifangchat.SfClient_ServiceSetting;
import com.selnono.yisheng.ui.tele.TelPaySetting;
import com.selnono.yisheng.ui.tele.TelServiceSetting;

/**
 * 服务设置界面
 * 
 */
public class MyServiceSetting extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_service_setting);
		// 服务设置

		ListView listsetting1 = (ListView) findViewById(R.id.list_find_setting1);
		// Icons and labels are index-aligned, and the click handler below relies on the same
		// order, so position 0 is the clinic notice setting.
		final int[] drawlist1 = { R.drawable.messege_notice_setting };
		String[] strs1 = { "设置诊所公告" };

		my_list_adapter myadpter1 = new my_list_adapter(MyServiceSetting.this,
				strs1, drawlist1, false);

		listsetting1.setAdapter(myadpter1);
		listsetting1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					Intent intent = new Intent(MyServiceSetting.this,
							MessegeNoticeSetting.class);
					startActivity(intent);
				}
			}
		});

		ListView listsetting2 = (ListView) findViewById(R.id.list_find_setting2);
		// Three entries in the same order as strs2. Positions 0, 1 and 2 open the phone,
		// picture-text and follow-up settings respectively. An entry added here needs a matching
		// branch in the click handler, or tapping it does nothing.
		final int[] drawlist2 = { R.drawable.telask_setting,
				R.drawable.pictxt_setting, R.drawable.sfservice_setting };
		String[] strs2 = { "设置电话咨询", "设置图文咨询", "设置随访咨询" };

		my_list_adapter myadpter2 = new my_list_adapter(MyServiceSetting.this,
				strs2, drawlist2, false);

		listsetting2.setAdapter(myadpter2);
		listsetting2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					Intent intent = new Intent(MyServiceSetting.this,
							TelServiceSetting.class);
					startActivity(intent);
				} else if (position == 1) {
					Intent intent = new Intent(MyServiceSetting.this,
							PictxtServiceSetting.class);
					startActivity(intent);
				} else if (position == 2) {
					Intent intent = new Intent(MyServiceSetting.this,
							SfClient_ServiceSetting.class);
					startActivity(intent);
				}
			}
		});

		ListView listsetting3 = (ListView) findViewById(R.id.list_find_setting3);
		// Single-entry list where only position 0 is handled, opening the settlement account
		// screen.
		final int[] drawlist3 = { R.drawable.my_count_setting };
		String[] strs3 = { "设置结算账户" };

		my_list_adapter myadpter3 = new my_list_adapter(MyServiceSetting.this,
				strs3, drawlist3, false);

		listsetting3.setAdapter(myadpter3);
		listsetting3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					Intent intent = new Intent(MyServiceSetting.this,
							TelPaySetting.class);
					startActivity(intent);
				}
			}
		});
	}

}
