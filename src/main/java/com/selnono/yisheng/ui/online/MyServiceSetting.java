/*
 * Shows three short settings lists, each filled by my_list_adapter from matching arrays of icons
 * and labels and wired to open another settings screen based on the row position. Each list is set
 * up in its own brace block, so local names can repeat between blocks.
 */
package com.selnono.yisheng.ui.online;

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
import com.selnono.yisheng.ui.suifangchat.SfClientServiceSetting;
import com.selnono.yisheng.ui.tele.TelPaySetting;

public class MyServiceSetting extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_service_setting);
		{
			ListView listsetting1 = (ListView) findViewById(R.id.list_find_setting1);

			// The icon and label arrays are matched by index; entry i of each forms row i, and
			// that row position selects the target screen in the listener.
			int[] drawlist1 = { R.drawable.messege_notice_setting };
			String[] strs1 = { "设置诊所公告" };

			my_list_adapter myadpter = new my_list_adapter(this, strs1,
					drawlist1, false);
			listsetting1.setAdapter(myadpter);
			listsetting1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// This list has a single row, so only position 0 starts a screen.
					if (position == 0) {
						Intent intent = new Intent(MyServiceSetting.this,
								MessegeNoticeSetting.class);
						startActivity(intent);
					}
				}
			});
		}
		{
			ListView listsetting2 = (ListView) findViewById(R.id.list_find_setting2);

			int[] drawlist2 = { R.drawable.sfservice_setting,
					R.drawable.pictxt_setting };
			String[] strs2 = { "设置随访咨询", "设置粉丝咨询" };

			my_list_adapter myadpter2 = new my_list_adapter(this, strs2,
					drawlist2, false);
			listsetting2.setAdapter(myadpter2);
			listsetting2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions follow the order of strs2: 0 opens SfClientServiceSetting and 1
					// opens PictxtServiceSetting.
					if (position == 0) {
						Intent intent = new Intent(MyServiceSetting.this,
								SfClientServiceSetting.class);
						startActivity(intent);
					} else if (position == 1) {
						Intent intent = new Intent(MyServiceSetting.this,
								PictxtServiceSetting.class);
						startActivity(intent);
					}

				}

			});
		}
		{
			// The block reuses the name listsetting2, but it binds the third list.
			ListView listsetting2 = (ListView) findViewById(R.id.list_find_setting3);

			int[] drawlist3 = { R.drawable.my_count_setting };
			String[] strs3 = { "设置结算账户" };

			my_list_adapter myadpter3 = new my_list_adapter(this, strs3,
					drawlist3, false);
			listsetting2.setAdapter(myadpter3);
			listsetting2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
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
}
