/*
 * Shows the doctor's list of picture-and-text follow-up consultations read from local tables, and
 * keeps that list in step with the server. A pull-down sends a sync request. The reply goes to
 * LoadConsultTask, whose result comes back through the handler, and the handler rebuilds page 0
 * from the database. A pull-up raises CurrViewPage and appends the next database page after a
 * delay. Every page read passes through RefshInitData, which attaches the first and last replies,
 * drops empty records and sorts by latest reply. New-message events from the chat SDK are listened
 * for between onResume and onStop.
 */
package com.selnono.yisheng.ui.patconsult;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDHxSdkHelper;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.PatConsultListAdapter;
import com.selnono.yisheng.db.ChatPTAnswer;
import com.selnono.yisheng.db.ChatPTAnswerDetail;
import com.selnono.yisheng.db.EstimateTable;
import com.selnono.yisheng.domain.pictxt.PicAnswer;
import com.selnono.yisheng.domain.pictxt.PicAnswerDetail;
import com.selnono.yisheng.enums.MsgSystemFromEnum;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.pictxt.SfChatSyncBean;
import com.selnono.yisheng.task.LoadConsultTask;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.my.updateinfo.MySignEdit;
import com.selnono.yisheng.ui.suifangchat.SfClientChat;
import com.selnono.yisheng.ui.suifangchat.SfClientServiceSetting;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.MessageUtils;
import com.selnono.yisheng.utils.PreferenceUtils;
import com.selnono.yisheng.utils.TaskUtils;

import hxlib.controller.HXSDKHelper;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * 图文咨询活动
 * **/
public class PatConsultList extends BaseActivity implements EMEventListener {
	/**
	 * Placeholder shown when listPA is empty and hidden otherwise; only the handler toggles it.
	 */
	RelativeLayout isEmpty;
	PullToRefreshListView pullListPic ;
	ListView listViewChat;
	ChatPTAnswer dbSfPT;
	ChatPTAnswerDetail dbSfDetail;
	EstimateTable estimateTable;
	/**
	 * Rows bound to the adapter and indexed by the click handler. Page 0 replaces the list
	 * outright, and later pages are appended to it.
	 */
	List<PicAnswer> listPA;
	PatConsultListAdapter adapter;
	/**
	 * Page of local data last asked for. It is 0 after a pull-down and goes up by one on each
	 * pull-up; reLoadData and handler case 1 branch on whether it is 0.
	 */
	int CurrViewPage=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE); 
		 setContentView(R.layout.sf_list);
		 
		 isEmpty = (RelativeLayout) findViewById(R.id.sf_empty);
		 pullListPic = (PullToRefreshListView) findViewById(R.id.sf_list);
		 pullListPic.setMode(Mode.BOTH);			 
		 dbSfPT = new ChatPTAnswer(this);
		 dbSfDetail = new ChatPTAnswerDetail(this);
		 estimateTable = new EstimateTable(this);				 
		 // Runs before listViewChat is assigned. With CurrViewPage still 0, it fills listPA from
		 // the first database page and creates the adapter.
		 reLoadData();	
		 listViewChat = pullListPic.getRefreshableView();	 
		 pullListPic.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(	PullToRefreshBase<ListView> refreshView) {			
				CurrViewPage = 0;//默认一打开就是第一页
				// A pull-down asks the server, not the database; the list is reloaded only when
				// the sync result reaches the handler.
				updateChatRecorder();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {				
				// A pull-up only reads further local pages and never contacts the server.
				CurrViewPage++;
				reLoadData();
			}			
		});		 
		 listViewChat.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The refreshable ListView's positions run one ahead of listPA, so a click at
				// position 1 opens listPA.get(0).
				PicAnswer pa = listPA.get(position-1);
				Intent intent = new Intent(PatConsultList.this,SfClientChat.class );
				intent.putExtra("CHATID", pa.getChat_id());
				intent.putExtra("CHATSTATUS", pa.getStage());	
				intent.putExtra("CLIENTPERSON", pa.getPatient_info());
				intent.putExtra("EXTSTATUS", pa.getExt_status());
				startActivity(intent);	

			}
		});
		 tv_setting = (TextView)findViewById(R.id.sf_list_setting);
		 tv_setting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toSignEdit();
			}
		});
	}
	
	/**
	 * Created on the main thread, so messages sent from the network and task callbacks are handled
	 * where views can change. Codes: 1 is a sync with no new data, 2 is a sync with new data, 3 is
	 * the delayed append of a page, and 4 shows the refreshing state.
	 */
	Handler handle = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==1)
			{			
				// Emptiness is checked before the reload, so the placeholder reflects the list as
				// it was before this message.
				if(listPA.size() <= 0)
				{	
					isEmpty.setVisibility(View.VISIBLE);									
				}
				else
				{
					isEmpty.setVisibility(View.GONE);
				}
				if(CurrViewPage==0)//如果是第一页才刷新
					reLoadData();
				pullListPic.onRefreshComplete();
			}
			else if(msg.what==2)//有新的咨询记录
			{
				// Called from the handler, reLoadData runs its runnable at once, so listPA is
				// already the fresh page when its size is checked below.
				reLoadData();	
				if(listPA.size() <= 0)
				{	
					isEmpty.setVisibility(View.VISIBLE);									
				}
				else
				{
					isEmpty.setVisibility(View.GONE);
				}
				pullListPic.onRefreshComplete();
			}
			else if(msg.what==3)
			{
				pullListPic.onRefreshComplete();
				// Appends page CurrViewPage to the existing rows and rebinds. The new rows are
				// sorted among themselves, not against earlier pages.
				listPA.addAll(RefshInitData(dbSfPT.getPicAnswerList(CurrViewPage)));
				InitData();
			}
			else if(msg.what==4)//重新刷
			{
				// Sent by onEvent when a follow-up message arrives.
				pullListPic.setRefreshing(true);
			}

		};
	};	
	
	/**
	 * 重新加载本地数据
	 * */
	void reLoadData()
	{
		// For page 0, listPA is replaced at once. For later pages, message 3 is only scheduled a
		// second later, so the InitData call below rebinds the unchanged list and the new rows
		// appear when message 3 runs.
		runOnUiThread(new Runnable() {
			public void run() {
				if(CurrViewPage<=0)
					listPA = RefshInitData(dbSfPT.getPicAnswerList(CurrViewPage));
				else if(CurrViewPage>0)//加载更多
					handle.sendEmptyMessageDelayed(3, 1000);
				InitData();
			};
		});
	}
	
	/**
	 * 加载图文咨询数据
	 * */
	void InitData() {
		// Does nothing while listPA is null. The first non-null list creates and attaches the
		// adapter; later calls pass the list to updateItem.
		if(listPA!=null)
		{
			if(adapter==null)
			{
				adapter = new PatConsultListAdapter(this, listPA);
				pullListPic.setAdapter(adapter);
			}
			else
			{
				adapter.updateItem(listPA);
			}
		}
	}

	/**
	 * 准备初始化数据
	 * */
	List<PicAnswer> RefshInitData(List<PicAnswer> piclist)
	{
		// Each record is annotated first, because the removal and sort below depend on the flags
		// and last answers set here.
		for(PicAnswer pa :piclist)
		{
			InitSuifangData(pa);
		}
		
		// Walks by index and advances i only past kept entries, so a removal does not skip the
		// next element. For flags [true, true, false], two removals happen at i=0, and the loop
		// ends at i=1 with one entry.
		int i=0;
		while(i<piclist.size())
		{
			if(piclist.get(i).isNeedDelte())
			{
				piclist.remove(i);
			}
			else
				i++;
		}
		// Filters, sorts and returns the same list object it was given.
		sortConversationByLastChatTime(piclist);
		return piclist;
	}
	
	/**
	 * 初始化随访数据详情
	 * pa:随访记录
	 * */
	void InitSuifangData(PicAnswer pa)
	{
		// Detail rows for this chat from the local table. When there are none, pa is left
		// unchanged.
		List<PicAnswerDetail> picDetail = dbSfDetail.getChatPTAnswer(pa.getChat_id());
		if (picDetail != null && picDetail.size() > 0) {			
			// A record whose only detail has source_type 2 and an empty message is flagged, and
			// RefshInitData removes it.
			if(picDetail.get(0).getSource_type()==2 && picDetail.size()<2 && CommonUtils.stringIsNullOrEmpty(picDetail.get(0).getMessage()))
			{//如果病人第一条没有任何描述内容且医生没有回复则删除这条记录
				pa.setNeedDelte(true);
			}
			else
			{
				pa.setFirstAnswer(picDetail.get(0));
				// The last detail decides the unread flag, which is set only when it has
				// source_type 2 and doc_read_status 0.
				PicAnswerDetail patemp = picDetail.get(picDetail.size()-1);
				pa.setLastAnswer(patemp);
				if(patemp.getSource_type()==2 && patemp.getDoc_read_status()==0)//被咨询者回复了&未读
					pa.setHasNewAnswer(true);
				else
					pa.setHasNewAnswer(false);
				
				// Forces stage 101 when stage is above 2, the consult is free or priced at 0 or
				// less, and no detail has source_type 1. Example: stage 3, free_care 0 and only
				// source_type 2 details give 101.
				if(pa.getStage()>2&&(pa.getFree_care()==0 || pa.getPrice()<=0)&&!hasDocRecorder(picDetail))//价格为0或者免费 ,且没有文字回复则为关闭状态							
					pa.setStage(101);//关闭														
			}
		}
		
	}

	/**
	 * 查询是否有文字回复
	 * **/
	private boolean hasDocRecorder(List<PicAnswerDetail> listpic) {

		// Fewer than two details always give false, even when the single one has source_type 1.
		if(listpic==null ||listpic.size()<=1)
		{
			return false;
		}
		else
		{
			for(PicAnswerDetail pd:listpic)
			{
				if(pd.getSource_type() == 1)
				{
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onResume() {	
		super.onResume();
		//更新bar 上的 总数
		PreferenceUtils.getInstance(this).setConsultSize(0);
		EMChatManager.getInstance().getConversation(MsgSystemFromEnum.SUIFANGZIXUN.getIndex()).resetUnsetMsgCount();
		// 页面显示的时候就通知SDK在App处于前台
		MDHxSdkHelper sdkHelper = (MDHxSdkHelper)HXSDKHelper.getInstance();
		sdkHelper.pushActivity(this);
		
		// Registers for new-message events only; the unregister in onStop pairs with it.
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] {EMNotifierEvent.Event.EventNewMessage });
		// Enters the refreshing state each time the screen resumes. The argument false asks the
		// library not to scroll the header into view.
		pullListPic.setRefreshing(false);
	}
	@Override
	protected void onStop() {
		super.onStop();
		MDHxSdkHelper sdkHelper = (MDHxSdkHelper)HXSDKHelper.getInstance();
		sdkHelper.popActivity(this);
		EMChatManager.getInstance().unregisterEventListener(this);
	}
	
	/**
	 * 更新咨询聊天记录
	 * */
	void updateChatRecorder()
	{
		SfChatSyncBean request = new SfChatSyncBean();
		// Sends the latest stored time of each of the three local tables as that table's begin
		// date.
		request.setSf_summary_begin_date(dbSfPT.getLastTime());
		request.setSf_detail_begin_date(dbSfDetail.getLastTime());
		request.setEvaluate_begin_date(estimateTable.getLastTime());
		request.setUser_id(Config.APP_USERID);
		request.setToken(Config.APP_TOKEN);		
		RequestParams  params = new RequestParams() ;
		try {
			// The body is the fastjson string passed through CommonUtils.getEscString. An encoding
			// failure is only printed.
			params.setBodyEntity(new StringEntity(CommonUtils.getEscString(JSON.toJSONString(request))));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();  
		http.send(HttpMethod.POST,
		    AppJsonCmdTransfer.getWebSite(63),
		   	params,true,
		    new RequestCallBack<String>(){
		        @Override
		        public void onFailure(HttpException error, String msg) {

                    CommonUtils.TostMessage(PatConsultList.this, "加载失败，请检查网络连接");
										pullListPic.onRefreshComplete();
		        } 
		        @Override
		        public void onSuccess(ResponseInfo<String> arg0) {
		  
		        	// The response body goes to LoadConsultTask. Its listener maps success with
		        	// new rows to message 2 and success without new rows to message 1; failure
		        	// ends the refresh with an optional error toast.
		        	LoadConsultTask loadTask = new LoadConsultTask(PatConsultList.this, new OnConsultListener() {						
								@Override
								public void onResult(boolean success, boolean havaNewData, String error) {
										if(success)
										{
											if(havaNewData)//有新的记录
											{
												handle.sendEmptyMessage(2);
											}
											else
												handle.sendEmptyMessage(1);
										}
										else
                        {
													pullListPic.onRefreshComplete();
													if(!CommonUtils.stringIsNullOrEmpty(error))
													{
														CommonUtils.TostMessage(PatConsultList.this, error);
													}
                        }
								}
							});
		        	TaskUtils.execute(loadTask,new String[]{arg0.result});
		        }
		    });
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages, including a delayed message 3, so none reaches a destroyed
		// activity.
		handle.removeCallbacksAndMessages(null);
	}	

	View tv_setting;//设置
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 11 is the alert started by toSignEdit for an unverified doctor;
                // confirming it opens MySignEdit.
                case 11:
                    Intent intent = new Intent(this, MySignEdit.class);
                    startActivity(intent);
                    break;
            }
        }

    }

	/**
	 * 根据最后一个回复内容的时间排序
	 */
	private void sortConversationByLastChatTime(List<PicAnswer> listPA) {
		// Newest last answer comes first. Entries without a last answer go after all others.
		Collections.sort(listPA, new Comparator<PicAnswer>() {
			@Override
			public int compare(final PicAnswer con1, final PicAnswer con2) {
				// With last-answer times 5 and 9, compare(5, 9) returns 1, so the entry with time
				// 9 is placed first.
				PicAnswerDetail con2LastMessage = con2.getLastAnswer();
				PicAnswerDetail con1LastMessage = con1.getLastAnswer();
				if (con2LastMessage == null && con1LastMessage == null) {
					return 0;
				}
				else if (con1LastMessage == null) {
					return 1;
				}
				else if (con2LastMessage == null) {
					return -1;
				}	
				else if(con2LastMessage.getCreate_time() == con1LastMessage.getCreate_time())
					return 0;
				else if (con2LastMessage.getCreate_time() > con1LastMessage
						.getCreate_time()) {
					return 1;
				} else {
					return -1;
				}
			}

		});
	}

	public void toSignEdit() {
		// Only auth_status 1 opens the service settings. Any other value starts the alert for
		// result under request code 11.
		if (Config.DOC_PERSON.auth_status == 1) {
			Intent intent = new Intent(this, SfClientServiceSetting.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, AlertDialog.class);
			intent.putExtra("cancel", true);
			intent.putExtra("titleIsCancel", true);
			intent.putExtra("msg", "您是未认证医生，请进行实名医师认证");
			startActivityForResult(intent, 11);
		}
	}
	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
			case EventNewMessage:
				EMMessage message = (EMMessage) event.getData();
				// Messages from the follow-up sender index refresh this list through message 4 and
				// raise no notification. Messages from any other sender go to the notifier and the
				// unread marker.
				if(message.getFrom().equals(MsgSystemFromEnum.SUIFANGZIXUN.getIndex())){//如果是随访消息 更新view
					//重置未读消息数
					EMChatManager.getInstance().getConversation(MsgSystemFromEnum.SUIFANGZIXUN.getIndex()).resetUnsetMsgCount();
					handle.sendEmptyMessage(4);
				}else{
					//弹出通知
					HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
					MessageUtils.getUnReadPointMessage(message.getFrom());
				}
				break;
		}
	}
}
