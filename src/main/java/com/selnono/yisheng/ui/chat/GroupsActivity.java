/*
 * Lists the chat groups known to the SDK and either opens one in ChatActivity or returns it to the
 * caller. onResume shows the locally cached groups at once, then a background thread fetches the
 * groups from the server and refreshes again on the UI thread. If the fetch throws, the cached
 * list stays. In ACTION 0 a header row leads to DocFriendActivity for creating a group.
 */
package com.selnono.yisheng.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.ChatAllHistoryAdapter;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.contact.DocFriendActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的医生组（会诊群）列表。ACTION 为 0 时点击进入群聊；1、2 时选择一个群，返回 GROUPID 和 GROUPNAME
 */
public class GroupsActivity extends BaseActivity {
	private ListView groupListView;
	private TextView emptyView;
	private ArrayAdapter<EMGroup> groupAdapter;
	/**
	 * Backing list of groupAdapter. refresh clears and refills this same list object so the
	 * adapter sees the change.
	 */
	List<EMGroup> grouplist = new ArrayList<EMGroup>();
	int ACTION_TYPE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_groups);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			ACTION_TYPE = bundle.getInt("ACTION", 0);
		}
		groupListView = (ListView) findViewById(R.id.list);
		emptyView = (TextView) findViewById(R.id.tv_contact_details);
		// The header exists only in ACTION 0, so in other modes the header count is 0 and
		// positions map straight to groups.
		if (ACTION_TYPE == 0) {
			// 新建会诊群：选择同行后创建
			View header = LayoutInflater.from(this).inflate(R.layout.row_add_group, groupListView, false);
			groupListView.addHeaderView(header);
		}
		groupAdapter = new ArrayAdapter<EMGroup>(this, R.layout.row_contact, grouplist) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = LayoutInflater.from(GroupsActivity.this).inflate(R.layout.row_contact, parent, false);
				EMGroup group = getItem(position);
				((TextView) convertView.findViewById(R.id.name)).setText(ChatAllHistoryAdapter.getShowName(group.getGroupId()));
				((android.widget.ImageView) convertView.findViewById(R.id.avatar)).setImageResource(R.drawable.contact_group);
				return convertView;
			}
		};
		groupListView.setAdapter(groupAdapter);
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With the header, position 0 gives index -1 and opens DocFriendActivity with MODE
				// true, while position 1 gives group 0.
				int index = position - groupListView.getHeaderViewsCount();
				if (index < 0) {
					Intent intent = new Intent(GroupsActivity.this, DocFriendActivity.class);
					intent.putExtra("MODE", true);
					startActivityForResult(intent, 1);
					return;
				}
				EMGroup group = grouplist.get(index);
				if (ACTION_TYPE == 0) {
					Intent intent = new Intent(GroupsActivity.this, ChatActivity.class);
					// chatType 2 is ChatActivity.CHATTYPE_GROUP. No userName is passed, so
					// ChatActivity titles the chat with getShowName of the group id.
					intent.putExtra("chatType", 2);
					intent.putExtra("groupId", group.getGroupId());
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.putExtra("GROUPID", group.getGroupId());
					intent.putExtra("GROUPNAME", ChatAllHistoryAdapter.getShowName(group.getGroupId()));
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
		// 从服务器同步群列表
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The server call runs off the UI thread, and the second refresh runs only
					// when the call returns without an exception.
					EMGroupManager.getInstance().getGroupsFromServer();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refresh();
						}
					});
				} catch (EaseMobException e) {
				}
			}
		}).start();
	}

	void refresh() {
		grouplist.clear();
		grouplist.addAll(EMGroupManager.getInstance().getAllGroups());
		groupAdapter.notifyDataSetChanged();
		// The empty text shows only when no group is cached or fetched.
		emptyView.setVisibility(grouplist.size() == 0 ? View.VISIBLE : View.GONE);
	}
}
