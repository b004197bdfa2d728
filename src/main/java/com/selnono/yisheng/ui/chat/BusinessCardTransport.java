/*
 * Lets the user pick a contact for three flows chosen by the ACTION extra: exchanging a business
 * card (0), forwarding a message (1) or choosing a record for a consultation (2). The screen lists
 * the user's patients in one expandable group built by InitGroup, plus two entries that open the
 * doctor-friend list or a second picker (MyFuns or GroupsActivity) for a result. A tapped patient
 * or a picker's result either goes back to the caller through setResult or, when forwarding, opens
 * ChatActivity with forward_msg_id and closes this screen. With ONLYDOC set, the patient list is
 * hidden and the doctor-friend picker opens at once.
 */
package com.selnono.yisheng.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.GroupPatientAdapter;
import com.selnono.yisheng.classoverload.PatList;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.client.ClientHealthPerview;
import com.selnono.yisheng.ui.contact.DocFriendActivity;
import com.selnono.yisheng.ui.contact.MyFuns;

import java.util.ArrayList;
import java.util.List;

/**
 * 名片交换、消息转发与会诊时选择联系人
 * 
 * @see com.selnono.yisheng.ui.contact.DocFriendActivity
 */

public class BusinessCardTransport extends BaseActivity {
	private RelativeLayout transport_thang;
	private RelativeLayout transport_funs;
	ExpandableListView exlist_suifang;
	private GroupPatientAdapter suifang_adapter;
	List<String> s_groupitem = new ArrayList<>();
	List<PatList> s_groupchild = new ArrayList<>();
	/**
	 * When true, the screen skips the patient list and goes straight to the doctor-friend picker;
	 * it is read from the ONLYDOC extra.
	 */
	boolean ONLYDOC = false;
	int ACTIONTYPE = 0; // ACTIONTYPE 0是名片交换，1是转发,2是会诊

	/**
	 * Id of the message being forwarded, passed on to ChatActivity in flow 1; null unless the
	 * caller supplies it.
	 */
	String forward_msg_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_card_transport_contact);

		transport_thang = (RelativeLayout) findViewById(R.id.business_card_transport_thang);
		transport_funs = (RelativeLayout) findViewById(R.id.business_card_transport_funs);
		exlist_suifang = (ExpandableListView) findViewById(R.id.exlist_suifang);

		TextView titleView = (TextView) findViewById(R.id.card_title);
		TextView tvtip2 = (TextView) findViewById(R.id.card_tip2);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			ONLYDOC = bundle.getBoolean("ONLYDOC");
			// A missing ACTION extra keeps flow 0, the card exchange.
			ACTIONTYPE = bundle.getInt("ACTION", 0);
			forward_msg_id = bundle.getString("forward_msg_id");
		}

		if (ACTIONTYPE == 1) { // 转发
			titleView.setText("转发");
			tvtip2.setText("选择会诊群");
		} else if (ACTIONTYPE == 2) { // 会诊
			titleView.setText("选择病历");
			// In the consultation flow the doctor-friend entry is hidden, so only the patients and
			// the MyFuns picker remain.
			transport_thang.setVisibility(View.GONE);
		}

		if (!ONLYDOC) {
			InitGroup();
		} else {
			transport_funs.setVisibility(View.GONE);
			exlist_suifang.setVisibility(View.GONE);
			findViewById(R.id.card_suifang_tip).setVisibility(View.GONE);
			Intent intent = new Intent(this, DocFriendActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putInt("ACTION", 1);
			intent.putExtras(bundle1);
			// Request code 123 is shared with the doctor-friend entry click; onActivityResult
			// tells results apart by ACTIONTYPE and, in flow 1, by whether the code is 125.
			startActivityForResult(intent, 123);
		}

		// The adapter is created only here, and never in ONLYDOC mode, where no groups were built.
		if (suifang_adapter == null && !ONLYDOC) {
			suifang_adapter = new GroupPatientAdapter(this, s_groupitem,
					s_groupchild);
			exlist_suifang.setAdapter(suifang_adapter);

			// In this branch InitGroup has already added group 0, so expanding it opens the
			// default group.
			exlist_suifang.expandGroup(0);
			// Group header clicks come through the adapter's callback and toggle that group open
			// or closed.
			suifang_adapter.onGroupClientList = new GroupPatientAdapter.groupclick() {
				@Override
				public void clickpostion(int postion) {
					if (exlist_suifang.isGroupExpanded(postion)) {
						exlist_suifang.collapseGroup(postion);
					} else {
						exlist_suifang.expandGroup(postion);
					}
				}
			};
		}

		exlist_suifang.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					final int groupPosition, int childPosition, long id) {
				// Children are looked up by position in s_groupchild, which must line up with the
				// groups given to the adapter.
				final int user_id = s_groupchild.get(groupPosition).get(
						childPosition).user_id;
				if (ACTIONTYPE == 0) { // 名片
					String user_name = s_groupchild.get(groupPosition).get(
							childPosition).real_name;
					Intent intent = new Intent();
					intent.putExtra("UID", user_id);
					intent.putExtra("UNAME", user_name);
					// UTYPE 2 marks a patient; the same value maps to the pat_ prefix in
					// onActivityResult.
					intent.putExtra("UTYPE", 2);
					setResult(RESULT_OK, intent);
					finish();
				} else if (ACTIONTYPE == 1) {
					// 转发
					try {
						// Closes a running ChatActivity through its static instance before opening
						// a new one; any exception here, such as no instance being set, is
						// ignored.
						ChatActivity.activityInstance.finish();
					} catch (Exception e) {
					}

					Intent intent = new Intent(BusinessCardTransport.this,
							ChatActivity.class);
					// Patient chat ids are the user id with a pat_ prefix; for example, user 42
					// becomes pat_42.
					intent.putExtra("userId", "pat_" + user_id);
					intent.putExtra("forward_msg_id", forward_msg_id);
					BusinessCardTransport.this.startActivity(intent);
					BusinessCardTransport.this.finish();
				} else if (ACTIONTYPE == 2) { // 会诊
					Intent intent = new Intent(BusinessCardTransport.this,
							ClientHealthPerview.class);
					intent.putExtra("ID",
							s_groupchild.get(groupPosition).get(childPosition).user_id);
					intent.putExtra("NAME", s_groupchild.get(groupPosition).get(childPosition).real_name);
					intent.putExtra("TYPE", 1);
					// The record preview returns with code 126; a RESULT_OK result is passed back
					// unchanged to the caller.
					startActivityForResult(intent, 126);
				}
				return true;
			}
		});

		transport_thang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BusinessCardTransport.this,
						DocFriendActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("ACTION", 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, 123);
			}
		});

		transport_funs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ACTIONTYPE == 0) { // 名片
					Intent intent = new Intent(BusinessCardTransport.this,
							MyFuns.class);
					Bundle bundle = new Bundle();
					bundle.putInt("ACTION", 1);
					intent.putExtras(bundle);
					startActivityForResult(intent, 124);
				} else if (ACTIONTYPE == 1) { // 转发
					Intent intent = new Intent(BusinessCardTransport.this,
							GroupsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("ACTION", 2);
					intent.putExtras(bundle);
					startActivityForResult(intent, 125);
				} else if (ACTIONTYPE == 2) { // 会诊
					Intent intent = new Intent(BusinessCardTransport.this,
							MyFuns.class);
					Bundle bundle = new Bundle();
					bundle.putInt("ACTION", 2);
					intent.putExtras(bundle);
					startActivityForResult(intent, 127);
				}
			}
		});
	}

	/**
	 * Rebuilds the group and child lists in place, because the adapter holds these same list
	 * objects. It clears Config.UserListChange, adds the default group, then files every patient
	 * entry (type_id 1, nonzero friend_id, status other than 2) under that first group.
	 */
	void InitGroup() {
		Config.UserListChange = false;
		List<MDGroups> allitem = MDApplication.getInstance().getGropList();
		s_groupitem.clear();
		s_groupchild.clear();
		ClientPerson cp;
		s_groupitem.add("默认组");
		s_groupchild.add(new PatList());

		for (MDGroups gp : allitem) {
			if (gp.status == 2)
				continue;
			if (gp.type_id == 1 && (gp.friend_id != 0)) {
				cp = gp.clientPersion;
				if (s_groupchild.size() == 0) {
					s_groupitem.add(gp.groudp_name);
					s_groupchild.add(new PatList());
				}
				s_groupchild.get(0).add(cp);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A canceled picker leaves this screen open.
		if (resultCode == RESULT_OK) {
			if (ACTIONTYPE == 0) { // 名片
				// For card exchange the picker's result intent is handed back unchanged, so the
				// caller gets whatever extras the picker set.
				setResult(RESULT_OK, data);
				finish();
			} else if (ACTIONTYPE == 1) { // 转发
				if (data != null) {
					// Code 125 is the GroupsActivity picker, which returns GROUPID; any other code
					// is a single-user pick carrying UID and UTYPE.
					if (requestCode == 125) { // 返回的是群
						String groupid = data.getStringExtra("GROUPID");
						if (groupid != null) {
							// 进入群聊聊天页面
							Intent intent = new Intent(this,
									ChatActivity.class);
							// it is group chat
							intent.putExtra("chatType", 2);
							intent.putExtra("groupId", groupid);
							intent.putExtra("forward_msg_id", forward_msg_id);
							startActivity(intent);
							finish();
						}
					} else { // 返回的不是群
						int uid = data.getIntExtra("UID", 0);
						int utype = data.getIntExtra("UTYPE", 0);
						// Both values must be positive; a missing extra defaults to 0, and the
						// screen then stays open.
						if (uid > 0 && utype > 0) {
							try {
								ChatActivity.activityInstance.finish();
							} catch (Exception e) {
							}
							String username = "";
							// UTYPE 1 maps to a doc_ prefix and 2 to pat_; any other type leaves
							// the name empty.
							if (utype == 1) {
								username = "doc_" + uid;
							} else if (utype == 2) {
								username = "pat_" + uid;
							}

							// 跳到聊天页面
							Intent intent = new Intent(this, ChatActivity.class);
							intent.putExtra("userId", username);
							intent.putExtra("forward_msg_id", forward_msg_id);
							startActivity(intent);
							finish();
						}
					}

				}
			} else if (ACTIONTYPE == 2) { // 会诊
				setResult(RESULT_OK, data);
				finish();
			}

		}
	}
}
