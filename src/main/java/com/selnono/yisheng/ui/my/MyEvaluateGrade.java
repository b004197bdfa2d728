/*
 * Lists the doctor's received evaluations from the local EstimateTable and refreshes them on
 * pull-down. A refresh posts the last stored times of three local tables to command 63 through
 * xUtils HttpUtils and hands the response to LoadConsultTask. The task's result comes back through
 * the handle field: code 2 reloads the list from the table, while code 1 only ends the refresh
 * animation. Tapping an item opens the chat screen that matches its service id, and InitData
 * records the evaluation count in the stored profile when the count has grown.
 */
package com.selnono.yisheng.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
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
import com.selnono.yisheng.adapter.my.my_gradelist_adapter;
import com.selnono.yisheng.db.ChatPTAnswer;
import com.selnono.yisheng.db.ChatPTAnswerDetail;
import com.selnono.yisheng.db.EstimateTable;
import com.selnono.yisheng.domain.Estimate;
import com.selnono.yisheng.domain.UserEstimate;
import com.selnono.yisheng.domain.pictxt.PicAnswer;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.pictxt.SfChatSyncBean;
import com.selnono.yisheng.task.LoadConsultTask;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.patconsult.OnConsultListener;
import com.selnono.yisheng.ui.pictxt.PicTxtChat;
import com.selnono.yisheng.ui.suifangchat.SfClientChat;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.PreferenceUtils;
import com.selnono.yisheng.utils.TaskUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class MyEvaluateGrade extends BaseActivity {
	PullToRefreshListView gradelist;
	my_gradelist_adapter adapter;
	List<UserEstimate> listUserEstimate;
	/**
	 * Local tables whose last stored times set the start points of the next sync request.
	 */
	ChatPTAnswer dbSfPT;
	ChatPTAnswerDetail dbSfDetail;
	private EstimateTable estimateTable;
	List<PicAnswer> listPA;
	/**
	 * This is the adapter's current data, and item clicks index it directly.
	 */
	List<Estimate> listET;

	CustomProgressDialog progDialog;
	/**
	 * Built without a looper argument, so it binds to the constructing UI thread, which lets task
	 * results update the list.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 加载完成
				gradelist.onRefreshComplete();
			} else if (msg.what == 2) {
				InitData();
				// 加载完成
				gradelist.onRefreshComplete();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_grade_evaluate_list);
		progDialog = new CustomProgressDialog(this);
		// Resets the stored evaluation size to 0 each time this screen is created.
		PreferenceUtils.getInstance(this).setEvaluateSize(0);
		gradelist = (PullToRefreshListView) findViewById(R.id.my_grade_evaluate_list);
		// Only pulling from the top is enabled, and that gesture runs updateChatRecorder.
		gradelist.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
		dbSfPT = new ChatPTAnswer(this);
		dbSfDetail = new ChatPTAnswerDetail(this);
		estimateTable = new EstimateTable(this);

		InitData();
		gradelist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				updateChatRecorder();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

		});

		gradelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list header takes position 0, so position p maps to listET index p - 1, and
				// the first evaluation arrives as position 1. Service id 3 opens SfClientChat and
				// id 1 opens PicTxtChat with the same three extras, and any other id does nothing.
				Estimate curEstimate = listET.get(position - 1);
				if (curEstimate.getService_id() == 3) {
					Intent toSfClientChat = new Intent(MyEvaluateGrade.this, SfClientChat.class);
					toSfClientChat.putExtra("CHATID", curEstimate.getOrder_id());
					toSfClientChat.putExtra("CHATSTATUS", curEstimate.getChat_status());
					toSfClientChat.putExtra("CLIENTPERSON", curEstimate.getPatient_info());
					startActivity(toSfClientChat);
				} else if (curEstimate.getService_id() == 1) {
					Intent toPicTxt = new Intent(MyEvaluateGrade.this, PicTxtChat.class);
					toPicTxt.putExtra("CHATID", curEstimate.getOrder_id());
					toPicTxt.putExtra("CHATSTATUS", curEstimate.getChat_status());
					toPicTxt.putExtra("CLIENTPERSON", curEstimate.getPatient_info());
					startActivity(toPicTxt);
				}
			}

		});

	}

	void InitData() {
		// A null result leaves the list as it was, and the adapter is created once and after that
		// only updated.
		listET = estimateTable.getAllEstimate();
		if(listET != null){
			if(adapter == null){
				adapter = new my_gradelist_adapter(MyEvaluateGrade.this, listET);
				gradelist.setAdapter(adapter);
			}
			else
				adapter.updateItem(listET);
		}
		
		if(listET != null){
			// The stored count only grows. With 12 rows against a stored 10 it stores 12, while 8
			// rows leave 10.
			if(listET.size() > Config.DOC_PERSON.estimate_num){
				uploadInfo(listET.size());
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts a refresh without scrolling the header into view, which calls
		// onPullDownToRefresh, so a sync runs on every resume, including the first one after
		// onCreate.
		gradelist.setRefreshing(false);

	}

	void updateChatRecorder() {
		SfChatSyncBean reqBean = new SfChatSyncBean();
		// Each table supplies the time of its newest stored record, so the request says where each
		// local copy ends.
		reqBean.setSf_summary_begin_date(dbSfPT.getLastTime());
		reqBean.setSf_detail_begin_date(dbSfDetail.getLastTime());
		reqBean.setEvaluate_begin_date(estimateTable.getLastTime());
		reqBean.setUser_id(Config.APP_USERID);
		reqBean.setToken(Config.APP_TOKEN);

		RequestParams params = new RequestParams();
		try {
			// The JSON goes through getEscString before it is wrapped. If the encoding is
			// unsupported, the body stays unset and the request is still sent.
			params.setBodyEntity(new StringEntity(CommonUtils.getEscString(JSON.toJSONString(reqBean))));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpUtils http = new HttpUtils();
		// xUtils runs these callbacks on the UI thread, so onFailure can end the refresh animation
		// directly.
		http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(63), params, true, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {

				CommonUtils.TostMessage(MyEvaluateGrade.this, "加载失败，请检查网络连接");
				gradelist.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// LoadConsultTask handles the response, and its outcome goes through handle so
				// InitData runs again only when new data arrived.
				LoadConsultTask loadTask = new LoadConsultTask(MyEvaluateGrade.this, new OnConsultListener() {

					@Override
					public void onResult(boolean success, boolean havaNewData, String errstring) {
						if (success) {// 更新数据成功
							if (havaNewData) {
								handle.sendEmptyMessage(2);
							} else
								handle.sendEmptyMessage(1);

							// The letter size is reset only after a successful sync.
							PreferenceUtils.getInstance(MyEvaluateGrade.this).setLetterSize(0);
						} else {
							gradelist.onRefreshComplete();
							if (!CommonUtils.stringIsNullOrEmpty(errstring)) {
								CommonUtils.TostMessage(MyEvaluateGrade.this, errstring);
							}
						}
					}

				});
				// The raw response string is the task's only argument.
				TaskUtils.execute(loadTask, new String[]{responseInfo.result});
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Drops pending messages so a late task result cannot touch the list after the activity is
		// destroyed.
		handle.removeCallbacksAndMessages(null);
	}

	private void uploadInfo(int evaluateNum) {
		// Updates the in-memory profile and stores its JSON through MDApplication, with no server
		// request.
		Config.DOC_PERSON.estimate_num = evaluateNum;
		MDApplication.getInstance().setDocPersonString(JSON.toJSONString(Config.DOC_PERSON));

	}

}
