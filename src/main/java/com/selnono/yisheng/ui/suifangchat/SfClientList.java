/*
 * Shows the doctor's follow-up consultation list, kept in two local tables (chat summaries and
 * their message details) and synced with the server. Each onResume starts a pull-down refresh,
 * which calls updateChatRecorder. That method asks for records newer than the latest local times,
 * stores what comes back, and then LoadInitData rebuilds listPA from the database and hands it to
 * the adapter. While the screen is visible, a receiver consumes new-message broadcasts from the
 * follow-up sender and starts another refresh. Tapping a row opens its chat; the settings button
 * opens service settings only for authenticated doctors.
 */
package com.selnono.yisheng.ui.suifangchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.PicTxtListAdapter;
import com.selnono.yisheng.db.ChatPTAnswer;
import com.selnono.yisheng.db.ChatPTAnswerDetail;
import com.selnono.yisheng.domain.pictxt.PicAnswer;
import com.selnono.yisheng.domain.pictxt.PicAnswerDetail;
import com.selnono.yisheng.enums.MsgSystemFromEnum;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.pictxt.ChatSyncBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.WelcomeActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.my.updateinfo.MySignEdit;
import com.selnono.yisheng.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * 随访咨询-列表
 */
public class SfClientList extends BaseActivity {
	ChatPTAnswer dbPT;
	ChatPTAnswerDetail dbPTDetail;
	private RelativeLayout isEmpty;
	private View tv_setting;
	/**
	 * LoadInitData replaces this reference with a fresh list from the database, so the adapter
	 * receives each new list through updateItem, and item clicks read whichever list is current.
	 */
	List<PicAnswer> listPA = new ArrayList<PicAnswer>();
	PicTxtListAdapter adapter;
	PullToRefreshListView pullListPic;
	NewMessageBroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sf_list);
		dbPT = new ChatPTAnswer(this);
		dbPTDetail = new ChatPTAnswerDetail(this);
		isEmpty = (RelativeLayout) findViewById(R.id.sf_empty);
		pullListPic = (PullToRefreshListView) findViewById(R.id.sf_list);
		// Only pull-from-start is enabled, so the empty pull-up handler is never reached.
		pullListPic.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 设置可下拉
		adapter = new PicTxtListAdapter(this, listPA);
		pullListPic.setAdapter(adapter);
		tv_setting = (TextView) findViewById(R.id.sf_list_setting);
		tv_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any auth_status other than 1 shows the certification prompt; confirming it
				// returns request code 123, which opens MySignEdit in onActivityResult.
				if (Config.DOC_PERSON.auth_status == 1) { // 认证
					Intent intent= new Intent(SfClientList.this, SfClientServiceSetting.class);
					startActivity(intent);
				} else {
					toSignEdit();
				}
			}
		});
		pullListPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SfClientList.this,SfClientChat.class);
				// Subtracting one skips the refresh header that PullToRefreshListView puts at
				// position 0, so the first data row (position 1) maps to listPA index 0.
				intent.putExtra("CHATID", listPA.get(position - 1).getChat_id());
				intent.putExtra("CHATSTATUS", listPA.get(position - 1).getChat_status());
				intent.putExtra("CLIENTPERSON", listPA.get(position - 1).getPatient_info());
				startActivity(intent);
			}
		});

		pullListPic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 同步随访记录
				updateChatRecorder();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});

	}

	protected void onResume() {
		super.onResume();
		// Setting the refreshing state also calls the refresh listener, so every return to this
		// screen runs a server sync.
		pullListPic.setRefreshing(true);
		// 情空随访消息
		EMChatManager.getInstance().getConversation(MsgSystemFromEnum.SUIFANGZIXUN.getIndex()).resetUnsetMsgCount();
		// A receiver is registered on resume unless one is already registered, and removed in onStop.
		if (receiver == null) {
			receiver = new NewMessageBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
			// Priority 5 delivers the ordered broadcast here before lower-priority receivers,
			// which lets onReceive abort it.
			intentFilter.setPriority(5);
			registerReceiver(receiver, intentFilter);
		}
	};
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
		// Clearing the field lets the next onResume register a new receiver.
		receiver = null;
	};

	/**
	 * 
	 * 页面刷新
	 * 
	 */
	void LoadInitData() {
		// 获取本地所有服务包列表
		listPA = dbPT.getPicAnswerList();
		// Each summary is matched to its details by chat id. A first detail with an empty message
		// marks the summary for removal. Otherwise the first and last details are stored, and the
		// last one decides the new-answer flag.
		for (PicAnswer pa : listPA) {
			// 获取子item明细
			List<PicAnswerDetail> picDetail = dbPTDetail.getChatPTAnswer(pa.getChat_id());
			if(picDetail!=null && picDetail.size()>0){
				if(CommonUtils.stringIsNullOrEmpty(picDetail.get(0).getMessage())){
					pa.setNeedDelte(true);
				}else{
					// 设置第一条明细
					pa.setFirstAnswer(picDetail.get(0));
					// 设置最后一条合适，列表显示时间和内容
					PicAnswerDetail patemp = picDetail.get(picDetail.size() - 1);
					pa.setLastAnswer(patemp);
					// The flag is set only when the last detail has source_type 2 and
					// doc_read_status 0; every other case clears it.
					if (patemp.getSource_type() == 2 && patemp.getDoc_read_status() == 0) {
						pa.setHasNewAnswer(true);
					} else {
						pa.setHasNewAnswer(false);
					}
					//如果状态显示为待回复 ，但记录中没有医生回复 则显示客户回复
					if(pa.getChat_status()==2 ){
						if(!hasDocRecorder(picDetail))
							{
								// The changed status exists only in this in-memory list; it is not
								// written back here.
								pa.setChat_status(6);
							}
					}
				}
			}
		}
		// 删除罗掉的记录
		for(int i=0;i<listPA.size();){
			// The index advances only when an item is kept, because remove shifts later items
			// left. For [A(delete), B(delete), C], i stays 0 while A and then B are removed, and C
			// is checked next.
			if(listPA.get(i).isNeedDelte()){
				listPA.remove(i);
			}else{
				i++;
			}
		}
		// 对象列表进行排序
		sortConversationByLastChatTime(listPA);
	}
	/**
	 *  是否有医生会话记录
	 */
	private boolean hasDocRecorder(List<PicAnswerDetail> listpic){
		boolean res = false;
		// Lists with zero or one detail return false even if that single detail has source_type 1,
		// so a chat with one entry in status 2 is always shown as status 6.
		if(listpic!=null &&listpic.size()>1){
			
			for(PicAnswerDetail pd : listpic)
			{
				if(pd.getSource_type()==1){
					res =true;
					break;
				}
			}
		}
		return res;
	};
	// 排序
	private void sortConversationByLastChatTime(List<PicAnswer> listPA) {
		// Sorts newest first by the last detail's create_time, and puts summaries with no last
		// detail at the end.
		Collections.sort(listPA, new Comparator<PicAnswer>() {
			@Override
			public int compare(final PicAnswer con1, final PicAnswer con2) {

				PicAnswerDetail con2LastMessage = con2.getLastAnswer();
				PicAnswerDetail con1LastMessage = con1.getLastAnswer();

				if (con1LastMessage == null || con2LastMessage == null) {
					// Example: if con1 has no last detail and con2 has one, the result is 1 and
					// con1 sorts after con2; two nulls compare equal.
					return con1LastMessage == con2LastMessage ? 0 : (con1LastMessage == null ? 1 : -1);
				}
				if (con2LastMessage.getCreate_time() == con1LastMessage.getCreate_time()) {
					return 0;
				} else if (con2LastMessage.getCreate_time() > con1LastMessage.getCreate_time()) {
					return 1;
				} else {
					return -1;
				}
			}

		});
	}
	/**
	 * 
	 * 更新图文记录
	 * 
	 */
	void updateChatRecorder() {
		// The latest stored times are sent as begin dates, so the server returns only records
		// newer than the local copy.
		long lastmsg = dbPT.getLastTime();
		long last_detail = dbPTDetail.getLastTime();
		ChatSyncBean request = new ChatSyncBean();
		request.setSummary_begin_date(lastmsg);
		request.setDetail_begin_date(last_detail);
		request.setUser_id(Config.APP_USERID);
		request.setToken(Config.APP_TOKEN);

		RequestParams params = new RequestParams();

		try {
			// The JSON body is escaped with getEscString, and the reply is decoded with
			// getEscDecString before parsing; if encoding fails, the trace is printed and the
			// request is still sent.
			params.setBodyEntity(new StringEntity(CommonUtils.getEscString(JSON.toJSONString(request))));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 开始提交请求
		HttpUtils http = new HttpUtils();
		// xUtils delivers these callbacks on the main thread, so they update views directly.
		http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(53), params, true, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				CommonUtils.TostMessage(SfClientList.this, "加载失败，请检查网络连接");
				pullListPic.onRefreshComplete();
				// Even when the request fails, the list is rebuilt from the local tables, so
				// cached chats still appear.
				LoadInitData();
				adapter.updateItem(listPA);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				pullListPic.onRefreshComplete();
				BaseError error = JSON.parseObject(CommonUtils.getEscDecString(response.result), BaseError.class);
				if (error.getErrcode() == 0) {
					// A response shorter than 3 characters leaves the list and the empty view as
					// they were.
					if (error.getResponse().length() >= 3) {
						JSONObject chatJson = JSON.parseObject(error.getResponse());
						List<PicAnswer> paList = null;
						List<PicAnswerDetail> padList = null;
						String summary = chatJson.getString("summary_list");
						String detail = chatJson.getString("detail_list");
						// Strings of 3 characters or fewer, such as "[]", are treated as empty and
						// not parsed.
						if (summary.length() > 3) {
							paList = JSON.parseArray(summary,
									PicAnswer.class);
						}
						if (detail.length() > 3) {
							padList = JSON.parseArray(detail,
									PicAnswerDetail.class);
						}
						if(paList!=null && paList.size()>0){
							for(PicAnswer pa :paList){
							   dbPT.InsertPTAnswer(pa);
							}
						}
						if(padList!=null && padList.size()>0){
							for(PicAnswerDetail pd :padList){
							   dbPTDetail.InsertPTDetail(pd);
							}
						}
						// The rebuild runs after every insert, so new server records appear
						// together with the older local ones in one sorted list.
						LoadInitData();
						adapter.updateItem(listPA);
						//没有数据提示
						if(listPA.size()<=0){
							isEmpty.setVisibility(View.VISIBLE);
						}else{
							isEmpty.setVisibility(View.GONE);
						}
					}

				} else {
					// A nonzero errcode shows the server message and leaves the list unchanged.
					CommonUtils.TostMessage(SfClientList.this,error.getErrmsg());
				}
			}
		});
	}
	/**
	 * acitivity 返回的结果数据处理方式
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 需要重新登录的请求
			if (requestCode == 110) {
				// A confirmed result for request 110 logs the user out, opens the welcome screen
				// and closes this one.
				MDApplication.getInstance().logout();
				// 跳转去登录界面
				Intent itlogin = new Intent(SfClientList.this, WelcomeActivity.class);
				startActivity(itlogin);
				finish();
			} else if (requestCode == 123) {
				// Request 123 comes from toSignEdit when the prompt is confirmed.
				Intent intent = new Intent(SfClientList.this, MySignEdit.class);
				startActivity(intent);
			}
		}

	}
	/**
	 * 跳转到签名界面 ，提示
	 */
	public void toSignEdit() {
		Intent intent = new Intent(SfClientList.this,AlertDialog.class);
		intent.putExtra("cancel", true);
		intent.putExtra("titleIsCancel", true);
		intent.putExtra("msg", "您是未认证医生，请进行实名医师认证");
		startActivityForResult(intent, 123);
	}

	/**
	 * 新消息广播接收者
	 * 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 消息id
			String username = intent.getStringExtra("from");
			// Only broadcasts from the follow-up sender are aborted and refreshed; all others
			// continue to lower-priority receivers.
			if (username.equals(MsgSystemFromEnum.SUIFANGZIXUN.getIndex())) {
				// 广播不再向下传递
				abortBroadcast();
				pullListPic.setRefreshing(true);
				// 情空随访消息
				EMChatManager.getInstance().getConversation(MsgSystemFromEnum.SUIFANGZIXUN.getIndex()).resetUnsetMsgCount();
			}

		}
	}

}
