/*
 * Lists invite messages stored locally through InviteMessgeDao, filtered by the "ACTIONID" extra,
 * and pulls newer ones from the server on pull-down. onResume reloads the stored list and puts the
 * list into its refreshing state. The pull-down listener runs getMessageCenter, which posts a time
 * window starting just after the newest stored message. Each returned MessageCenter is saved
 * through UpdateMessage, which may also raise the application's notify count, and then
 * RefshListView2 reloads the list and toggles the empty view. ACTION_TYPE 1 titles the screen as
 * patient reports and resets the stored report count on each resume; other values show the peer
 * screen with an add button.
 */
package com.selnono.yisheng.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.NewFriendsMsgAdapter;
import com.selnono.yisheng.db.InviteMessgeDao;
import com.selnono.yisheng.domain.InviteMessage;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.DownDBSync;
import com.selnono.yisheng.net.bean.MessageCenter;
import com.selnono.yisheng.net.bean.SyncMesgCenter;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.client.ClientReportSetting;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * 申请与通知
 * 
 */
public class NewFriendsMsgActivity extends BaseActivity {
	NewFriendsMsgAdapter adapter;
	private PullToRefreshListView mPullRefreshListView;
	InviteMessgeDao inviteMessgeDao;
	/**
	 * Replaced with a fresh query result on every reload.
	 */
	List<InviteMessage> msgs;
	private ListView listView;
	private TextView clientreport_setting;
	private RelativeLayout rlEmpty;
	/**
	 * Read from the "ACTIONID" extra and passed to both the DAO query and the adapter.
	 */
	private int ACTION_TYPE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.activity_new_friends_msg);


		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			ACTION_TYPE = bundle.getInt("ACTIONID", 0);
		}
		TextView txtTitle = (TextView) findViewById(R.id.msgcenter_title);
		clientreport_setting = (TextView) findViewById(R.id.client_report_setting);
		// Mode 1 hides the header button after setting its text. Other modes show it as an add
		// button that opens AddContactActivity with typeid 2.
		if (ACTION_TYPE == 1) {
			txtTitle.setText("患者报到");
			clientreport_setting.setText("设置");
			clientreport_setting.setVisibility(View.GONE);
		} else {
			txtTitle.setText("新的同行");
			clientreport_setting.setText("添加同行");
			clientreport_setting.setVisibility(View.VISIBLE);
		}
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.firend_list);
		listView = mPullRefreshListView.getRefreshableView();
		// Only pulling from the top is enabled, and the pull-up listener below is empty.
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		inviteMessgeDao = new InviteMessgeDao(this);
		rlEmpty = (RelativeLayout) findViewById(R.id.firend_list_empty);

		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getMessageCenter();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

		});
		clientreport_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				if (ACTION_TYPE == 1) {
					intent = new Intent(NewFriendsMsgActivity.this, ClientReportSetting.class);
				} else {
					intent = new Intent(NewFriendsMsgActivity.this, AddContactActivity.class);
					intent.putExtra("typeid", 2);
				}
				startActivity(intent);

			}
		});
	}

	protected void onResume() {
		super.onResume();

		// This reload does not touch the empty view, so the empty view stays as the sync last left
		// it until the sync finishes and RefshListView2 runs.
		RefshListView();
		mPullRefreshListView.setRefreshing(true);
		if (ACTION_TYPE == 1) {
			// Viewing the patient report list resets the stored report count to 0.
			PreferenceUtils.getInstance(NewFriendsMsgActivity.this)
					.setReportSize(0);

		}

	}

	void RefshListView() {
		// The adapter is created on the first call only. Later calls requery the DAO and hand the
		// new list to the same adapter through UpdateItem.
		if (adapter == null) {
			msgs = inviteMessgeDao.getMessagesList(ACTION_TYPE);
			adapter = new NewFriendsMsgAdapter(this, 1, msgs, ACTION_TYPE);
			listView.setAdapter(adapter);
		} else {
			msgs = inviteMessgeDao.getMessagesList(ACTION_TYPE);
			adapter.UpdateItem(msgs);
		}
	}

	void RefshListView2() {
		if (adapter == null) {
			msgs = inviteMessgeDao.getMessagesList(ACTION_TYPE);
			adapter = new NewFriendsMsgAdapter(this, 1, msgs, ACTION_TYPE);
			listView.setAdapter(adapter);
		} else {
			msgs = inviteMessgeDao.getMessagesList(ACTION_TYPE);
			adapter.UpdateItem(msgs);
		}

		// A null or empty result hides the list and shows the empty view instead.
		if (msgs != null && msgs.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			rlEmpty.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			rlEmpty.setVisibility(View.VISIBLE);
		}
	}

	//从服务器下载消息 
	void getMessageCenter() {
		// Starting one past the newest stored time keeps that message from being fetched again.
		// For example, a stored time of 1000 asks for 1001 up to the current time in seconds.
		long lastmsg = inviteMessgeDao.getLastTime() + 1;
		long lastup = System.currentTimeMillis() / 1000;

		DownDBSync request = new DownDBSync();
		request.setBegin_date(lastmsg);
		request.setEnd_date(lastup);
		request.setUser_id(Config.APP_USERID);
		request.setToken(Config.APP_TOKEN);

		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(CommonUtils.getEscString(JSON.toJSONString(request))));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		// Endpoint 21 takes the escaped JSON body and returns an escaped reply that is unescaped
		// before parsing.
		http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(21), params, true, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure only the refresh indicator stops, and the list stays as onResume
				// loaded it.
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				mPullRefreshListView.onRefreshComplete();
				SyncMesgCenter baseError = JSON.parseObject(CommonUtils
						.getEscDecString(arg0.result), SyncMesgCenter.class);
				// A non-zero errcode skips both saving and reloading.
				if (baseError.getErrcode() == 0) {
					if (baseError.getResponse().size() > 0) {
						for (MessageCenter ms : baseError.getResponse()) {
							UpdateMessage(ms);
						}
					}
					// The list is reloaded even when nothing new arrived, so the empty view
					// matches what is stored.
					RefshListView2();
				}

			}
		});

	}

	//更新PushMessage 到本地 返回是否需要提醒
	int UpdateMessage(MessageCenter ms) {
		// Returns 1 when the notify count was raised and 0 otherwise. getMessageCenter ignores
		// this value.
		int i = 0;
		String username = ms.getSend_id();
		int id = CommonUtils.getPersonID(username);
		// A sender id that CommonUtils.getPersonID maps to a negative number is dropped without
		// being saved.
		if (id >= 0) {
			LogUtil.i("msgcenter: send:", ms.getSend_id() + " recive:"
                    + ms.getRecv_id());
			InviteMessage ivmessage = new InviteMessage();
			ivmessage.setStatus(ms.getStatus());
			ivmessage.setTime(ms.getCreate_time());
			ivmessage.setFrom(ms.getSend_id());
			ivmessage.setRecive(ms.getRecv_id());
			ivmessage.setType(ms.getType());
			ivmessage.setReason(ms.getInfo());
			ivmessage.setRelate_file(ms.getRelate_file());
			// Type 3 messages are saved without touching the notify count.
			if (ms.getType() == 3) {

				inviteMessgeDao.saveMessage(ivmessage);

			} else {
				inviteMessgeDao.saveMessage(ivmessage);
				// Status 1 counts only when the sender id differs from Config.APP_USERID. Status 0
				// always counts, and any other status is saved silently. For example, status 1
				// sent from the user's own id is stored with a return of 0.
				if (ms.getStatus() == 1) {
					if (id != Config.APP_USERID) {
						i = 1;
						MDApplication.getInstance().setNotifyCount(
								MDApplication.getInstance().getNotifyCout() + 1);
					}
				} else if (ms.getStatus() == 0) {
					i = 1;
					MDApplication.getInstance().setNotifyCount(
							MDApplication.getInstance().getNotifyCout() + 1);
				}

			}

		}
		return i;
	}

	/**
	 * The (View) signature lets the layout bind this as a click handler.
	 */
	public void back(View view) {
		finish();
	}


}
