/*
 * Final screen of the client invite flow: it shows the client tag passed in "TAG" and the stored
 * description, and opens ClientRemarkMessage with request code 14 to edit them. The description
 * comes from the DocGroup store in onResume when the friend id is positive, and also from the
 * "DESC" and "TAG" extras returned by the remark screen. The save button only reports RESULT_OK to
 * the caller and closes.
 */
package com.selnono.yisheng.ui.online.inveteclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.db.DocGroup;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.client.ClientRemarkMessage;
import com.selnono.yisheng.utils.CommonUtils;

public class NoteInviteClient_finish extends BaseActivity {

	private TextView remark_name; // 客户备注
	private TextView remark_details; // 客户备注详情
	private RelativeLayout remark_totail; // 跳转到客户备注页面
	private DocGroup docGroup;
	DocGroup docgroup;
	int main_id;
	int firend_id = 0;
	String mobile;
	String tempDesc;
	/**
	 * Starts as an empty string and is replaced only by a non-empty "TAG" extra, so the tag view
	 * stays in its layout state otherwise.
	 */
	String userTag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 绑定视图
		setContentView(R.layout.note_invite_client_finish);
		Bundle bundle = getIntent().getExtras();
		// Without extras the screen closes at once and no views or listeners are set up.
		if (bundle == null) {
			finish();
		} else {
			main_id = bundle.getInt("MID", -1);
			firend_id = bundle.getInt("FID", 0);
			mobile = bundle.getString("MOBILE");
			String tag = bundle.getString("TAG");
			if (!CommonUtils.stringIsNullOrEmpty(tag)) {
				userTag = tag;
			}
			
			remark_name = (TextView) findViewById(R.id.remark_message_name);
			remark_details = (TextView) findViewById(R.id.remark_message_details);
			remark_totail = (RelativeLayout) findViewById(R.id.remark_message_totail);

			if (!CommonUtils.stringIsNullOrEmpty(userTag)) {
				remark_name.setText(userTag);
				remark_name.setVisibility(View.VISIBLE);
			}
			
			// 进入新增客户备注模块
			remark_totail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NoteInviteClient_finish.this,
							ClientRemarkMessage.class);
					intent.putExtra("FID", firend_id);
					// Passes the friend id and client type 1, and the result comes back under
					// request code 14.
					intent.putExtra("CLIENTTYPE", 1); 
					startActivityForResult(intent, 14);
				}
			});

			TextView tvfinish = (TextView) findViewById(R.id.note_share_success_save);
			tvfinish.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Returns OK without data, so the caller receives no remark details from this
					// screen.
					setResult(RESULT_OK);
					finish();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Android calls onActivityResult before onResume, so after the remark screen returns, a
		// non-empty stored description here overwrites the text set from the result.
		if (firend_id > 0) {
			docGroup = new DocGroup(this);
			String desc = docGroup.getDesc(firend_id, 1, Config.APP_USERID);
			if (!CommonUtils.stringIsNullOrEmpty(desc)) {
				remark_details.setText(desc);
				remark_details.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 客户备注
		if (resultCode == RESULT_OK && requestCode == 14) {
			if (data != null) {
				String userdesc = data.getStringExtra("DESC");
				String usertag = data.getStringExtra("TAG");
				if (!CommonUtils.stringIsNullOrEmpty(userdesc)) {
					remark_details.setText(userdesc);
					remark_details.setVisibility(View.VISIBLE);
				} else {
					remark_details.setVisibility(View.GONE);
				}
				if (!CommonUtils.stringIsNullOrEmpty(usertag)) {
					remark_name.setText(usertag);
					remark_name.setVisibility(View.VISIBLE);
				}
			}
		}
	}

}
