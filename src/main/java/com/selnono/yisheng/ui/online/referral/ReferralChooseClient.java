/*
 * Lets the user pick one patient and returns the patient's user_id to the calling screen as the
 * "PID" result extra. Patients come from the application's group list, which InitGroup2 sorts into
 * parallel lists of group names and patient lists. Each resume triggers refresh() after 100 ms,
 * which rebuilds those lists when Config.UserListChange is set. The first call to refresh() binds
 * them to the expandable list. A pick made in the search screen is forwarded to the caller
 * unchanged.
 */
package com.selnono.yisheng.ui.online.referral;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.GroupPatientAdapter;
import com.selnono.yisheng.classoverload.PatList;
import com.selnono.yisheng.db.DocGroup;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.contact.SeachResultClientList;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ReferralChooseClient extends BaseActivity {
	private ImageView btSeach;
	/**
	 * Request code used to match the search screen's result in onActivityResult.
	 */
	private final int SEACHPATID = 1;
	int type_id = 1;
	ExpandableListView exlist_suifang;
	DocGroup dbgroup;
	List<String> s_groupitem = new ArrayList<String>();
	List<PatList> s_groupchild = new ArrayList<PatList>();
	private LinearLayout hearderViewLayout;
	GroupPatientAdapter suifang_adapter;

	int ACTION_TYPE = 0;
	TextView btnAddMore ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_contact);
		ACTION_TYPE = getIntent().getIntExtra("ACTION_TYPE", 0);
		dbgroup = new DocGroup(this);
		exlist_suifang = (ExpandableListView) findViewById(R.id.exlist_suifang);
		TextView btnAddMore = (TextView) findViewById(R.id.ct_right_btn);
		ImageView back_after = (ImageView) findViewById(R.id.back_after);
		initView();
		InitGroup2();
		btnAddMore.setVisibility(View.GONE);
		back_after.setVisibility(View.VISIBLE);
		btSeach.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent itseach = new Intent(ReferralChooseClient.this, SeachResultClientList.class);
				startActivityForResult(itseach, SEACHPATID);
			}
		});
		exlist_suifang.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Intent intent = new Intent();
				// groupPosition and childPosition index s_groupchild directly, because the adapter
				// is built from these same lists.
				intent.putExtra("PID", s_groupchild.get(groupPosition).get(childPosition).user_id);
				ReferralChooseClient.this.setResult(RESULT_OK, intent);
				ReferralChooseClient.this.finish();
				return true;
			}
		});
	}
	
	void initView() {
		hearderViewLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fragment_contact_headerview, null);
		exlist_suifang.addHeaderView(hearderViewLayout);
		btSeach = (ImageView) hearderViewLayout.findViewById(R.id.btnSearch);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The search screen's result Intent is passed on as this activity's own result, and this
		// screen closes.
		if (resultCode == RESULT_OK && requestCode == SEACHPATID && data != null) {
			setResult(RESULT_OK, data);
			finish();
		}

	}

	/**
	 * Returns the index of the first group with an equal name. It returns -1 when no group matches
	 * or stype is not 1. The index also fits s_groupchild, because group names and patient lists
	 * are always added in pairs.
	 */
	int getgroupid(String groupname, int stype) {
		if (stype == 1) {
			for (int i = 0; i < s_groupitem.size(); i++) {
				if (s_groupitem.get(i).equals(groupname)) {
					return i;
				}
			}
		}
		return -1;
	}

	void InitGroup2() {
		// The flag is cleared so that refresh() does not rebuild again until something sets it
		// true.
		Config.UserListChange = false;
		List<MDGroups> allitem = MDApplication.getInstance().getGropList();

		s_groupitem.clear();
		s_groupchild.clear();
		for (MDGroups gp : allitem) {
			// Only entries with type_id 1 and a status other than 2 are used.
			if (gp.status != 2 && gp.type_id == 1) {
				// Entries with friend_id 0 declare groups, and a name already present is skipped.
				if (gp.friend_id == 0 && !s_groupitem.contains(gp.groudp_name)) {
					s_groupitem.add(gp.groudp_name);
					s_groupchild.add(new PatList());
				} else if (gp.friend_id != 0) {
					ClientPerson cp = gp.clientPersion;
					if (CommonUtils.stringIsNullOrEmpty(gp.groudp_name) && !s_groupchild.isEmpty()) {
						// Patients with no group name go into the first group. If no group exists
						// yet, one is created for them below.
						s_groupchild.get(0).add(cp);
					} else {
						// A patient whose group name has no group yet creates one at the end. For
						// example, a group entry "A" followed by a patient in "B" gives names
						// ["A","B"], with the patient at index 1.
						int idx = getgroupid(gp.groudp_name, 1);
						if (idx >= 0) {
							s_groupchild.get(idx).add(cp);
						} else {
							s_groupitem.add(gp.groudp_name);
							s_groupchild.add(new PatList());
							s_groupchild.get(s_groupitem.size() - 1).add(cp);
						}
					}
				}
			}
		}
	}

	/**
	 * Uses runOnUiThread, so the lists and adapter are touched only on the UI thread.
	 */
	public void refresh() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					boolean changed = false;
					//组患者列表
					if (Config.UserListChange) {
						InitGroup2();
						changed = true;
					}
					// The adapter is created once; after that it is only notified, and only when
					// the lists were rebuilt.
					if (suifang_adapter == null) {
						suifang_adapter = new GroupPatientAdapter(ReferralChooseClient.this, s_groupitem, s_groupchild);
						exlist_suifang.setAdapter(suifang_adapter);
						// The first group is expanded automatically only when it holds fewer than
						// 200 patients.
						if (s_groupchild.size() > 0 && s_groupchild.get(0).size() < 200) {
							exlist_suifang.expandGroup(0);
						}
						// A click on a group header toggles that group between expanded and
						// collapsed.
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
					} else if (changed) {
						suifang_adapter.notifyDataSetChanged();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	Handler handler = new Handler() {

	};

	@Override
	public void onResume() {
		super.onResume();
		// refresh() runs 100 ms after each resume, so changes to the group list made while this
		// screen was hidden are picked up.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		}, 100);

	}

}
