/*
 * Shows one patient's consultations, both follow-up chats (chat_type 1) and picture-text chats
 * (chat_type 2), read from four local tables, each joined with its stored details, filtered and
 * ordered by the time of its last message. Taps open the matching chat screen. Network calls run
 * on an AppJsonNetComThread that posts to the handler. Command 58 asks for a follow-up chat and
 * then opens SfClientChat. Command 63 syncs both kinds of chat into the tables and refreshes the
 * list. The table helpers are built in setUpView, which onActivityCreated runs before onResume or
 * any click can use them.
 */
package com.selnono.yisheng.ui.fragment.clientfragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.db.ChatPTAnswer;
import com.selnono.yisheng.db.ChatPTAnswerDetail;
import com.selnono.yisheng.db.ConsultViewControl;
import com.selnono.yisheng.db.DocPTAnswer;
import com.selnono.yisheng.db.DocPTAnswerDeatil;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.domain.pictxt.PicAnswer;
import com.selnono.yisheng.domain.pictxt.PicAnswerDetail;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.pictxt.ChatDocReqBean;
import com.selnono.yisheng.net.bean.pictxt.SfChatSyncBean;
import com.selnono.yisheng.ui.chat.dialog.AddMoreDocService;
import com.selnono.yisheng.ui.pictxt.PicTxtChat;
import com.selnono.yisheng.ui.suifangchat.SfClientChat;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/***
 * 
 * 
 * 患者图文咨询详情聊天界面
 * 
 */
public class ClientConsultFragment extends Fragment {

	private ListView listView;
	private Button btnAdd;
	private LinearLayout bar_bottom;

	// 给谁发送消息
	private String toChatUsername;
	private ClientConsultAdapter adapter;
	ProgressDialog progDialog;
	AppJsonNetComThread netComThread;
	DocPTAnswer dbPT;
	DocPTAnswerDeatil dbPTDetail;
	ConsultViewControl cltview;
	ChatPTAnswer dbSfPT;
	ChatPTAnswerDetail dbSfDetail;
	/**
	 * Backs the adapter, and the item click handler indexes it by list position, so it must stay
	 * the same list the adapter shows; updateItem replaces both together.
	 */
	List<PicAnswer> listPA;
	/**
	 * Static handle to the live fragment, set in setUpView and cleared in onDestroy.
	 */
	public static ClientConsultFragment activityInstance = null;
	/**
	 * Action code forwarded to SfClientChat as EXTAR_ACTION: 0 for a direct follow-up request, or
	 * the "ACTION" result from AddMoreDocService.
	 */
	int sendExtarAction;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pat_consult_chat, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		setUpView();
	}

	protected void initView() {
		// Views are found through the activity, which works because the fragment's layout is
		// attached by the time onActivityCreated runs.
		listView = (ListView) getActivity().findViewById(R.id.list);
		btnAdd = (Button) getActivity().findViewById(R.id.chat_addtye);
		bar_bottom = (LinearLayout) getActivity().findViewById(R.id.bar_bottom);
		service_ask = (RelativeLayout)getActivity().findViewById(
				R.id.rl_bottom_service_ask);
		service_more = (RelativeLayout)getActivity().findViewById(
				R.id.rl_bottom_service_more);

	}

	private RelativeLayout service_ask;
	private RelativeLayout service_more;

	private void setUpView() {
		activityInstance = this;
		// The hosting activity must be started with extras; a missing "ID" key reads as 0.
		int clientid = getActivity().getIntent().getExtras().getInt("ID");
		toChatUsername = "pat_" + clientid;
		// 发起随访
		service_ask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reset so a direct request never carries the action left over from an earlier
				// AddMoreDocService result.
				sendExtarAction = 0;
				ChatDocReqBean chatreq = new ChatDocReqBean();
				chatreq.setUser_id(Config.APP_USERID);
				chatreq.setToken(Config.APP_TOKEN);
				// The newest stored summary and detail times are sent so the server returns only
				// follow-up records newer than what is already local.
				chatreq.setSummary_begin_date(dbSfPT.getLastTime());
				chatreq.setDetail_begin_date(dbSfDetail.getLastTime());
				chatreq.setTarget_id(CommonUtils
						.getPersonID(toChatUsername));
				// Command 58; its reply is handled in the handler's case 58, which stores the
				// records and opens the follow-up chat.
				getLastSuifangChat(
						58,
						JSON.toJSONString(chatreq));
			}
		});

		// 添加服务
		service_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bottom bar's measured height is passed as a string; request code 2 is the
				// one onActivityResult handles.
				int height = bar_bottom.getMeasuredHeight();
				Intent intent = new Intent(getActivity(),
						AddMoreDocService.class);
				intent.putExtra("HEIGHT",height + "");
				startActivityForResult(intent, 2);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				PicAnswer pa = listPA.get(position);
				// Type 1 opens the follow-up chat, type 2 the picture-text chat; any other type
				// does nothing on tap.
				if (pa.getChat_type() == 1) {
					Intent intent = new Intent(
							getActivity(),
							SfClientChat.class);
					intent.putExtra("CHATID", pa.getChat_id());
					intent.putExtra("CHATSTATUS", pa.getChat_status());
					intent.putExtra("CLIENTPERSON", pa.getPatient_info());
					startActivity(intent);
				} else if (pa.getChat_type() == 2) {
					Intent intent = new Intent(getActivity(),
							PicTxtChat.class);
					intent.putExtra("CHATID", pa.getChat_id());
					intent.putExtra("CHATSTATUS", pa.getChat_status());
					intent.putExtra("CLIENTPERSON", pa.getPatient_info());
					startActivity(intent);
				}
			}
		});

		// The table helpers are created after the listeners are set, which is safe because the
		// listeners only use them when clicked.
		cltview = new ConsultViewControl(getActivity());
		dbSfPT = new ChatPTAnswer(getActivity());
		dbSfDetail = new ChatPTAnswerDetail(getActivity());
		dbPT = new DocPTAnswer(getActivity());
		dbPTDetail = new DocPTAnswerDeatil(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		MDGroups mdperson = CommonUtils
				.GetPersonFromHuanxinID(toChatUsername);
		if (mdperson != null) {
			// For a type 1 contact, a non-zero status shows btnAdd with a prompt to add the
			// patient back to the follow-up list; status 0 hides it.
			if (mdperson.type_id == 1) {
				if (mdperson.status != 0) {
					btnAdd.setVisibility(View.VISIBLE);
					btnAdd.setText("对方不在您随访列表，请重新添加");
				} else {
					btnAdd.setVisibility(View.GONE);
					String note = null;
					if (!CommonUtils
							.stringIsNullOrEmpty(mdperson.usertag)) {
						note = mdperson.usertag;
					} else {
						note = mdperson.clientPersion.real_name;
					}
				}
			}
		}

		// The first resume builds the adapter. Later resumes query the tables again, so returning
		// from a chat screen shows fresh state.
		if (adapter == null) {
			listPA = cltview.getUserPicAnswerList(CommonUtils
					.getPersonID(toChatUsername));
			listPA = RefshInitData(listPA);
			adapter = new ClientConsultAdapter(getActivity(), listPA);
			listView.setAdapter(adapter);
		} else {
			updateItem();
		}

		// The list is sorted oldest to newest, so selecting the last row shows the most recent
		// consultation.
		int count = listView.getCount();
		if (count > 0) {
			listView.setSelection(count - 1);
		}
	}

	/***
	 * 刷新同步数据
	 */
	public void onRefresh() {
		// All four last-sync times are sent, covering picture-text and follow-up tables, so
		// command 63 can return new rows for both kinds.
		SfChatSyncBean request = new SfChatSyncBean();
		request.setSummary_begin_date(dbPT.getLastTime());
		request.setDetail_begin_date(dbPTDetail.getLastTime());
		request.setSf_summary_begin_date(dbSfPT.getLastTime());
		request.setSf_detail_begin_date(dbSfDetail.getLastTime());
		request.setUser_id(Config.APP_USERID);
		request.setToken(Config.APP_TOKEN);
		getLastSuifangChat(63, JSON.toJSONString(request));
	}

	/***
	 * 更新
	 */
	void updateItem() {
		listPA = cltview.getUserPicAnswerList(CommonUtils
				.getPersonID(toChatUsername));
		listPA = RefshInitData(listPA);
		adapter.updateItem(listPA);
	}

	/***
	 * 初始化聊天详情
	 */
	List<PicAnswer> RefshInitData(List<PicAnswer> piclist) {
		// Each entry first gets its details attached; follow-up entries may be flagged for
		// deletion here.
		for (PicAnswer pa : piclist) {
			if (pa.getChat_type() == 1) {
				InitSuifangData(pa);
			} else if (pa.getChat_type() == 2) {
				InitPicData(pa);
			}
		}
		// Stepping i back after a removal re-checks the element that shifted into slot i. With
		// [A(delete), B(delete), C], removing A puts B at 0, and i goes to -1 and then 0, so B is
		// also removed.
		for (int i = 0; i < piclist.size(); i++) {
			if (piclist.get(i).isNeedDelte()) {
				piclist.remove(i);
				i--;
			}
		}
		sortConversationByLastChatTime(piclist);
		return piclist;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == getActivity().RESULT_OK) {
			switch (requestCode) {
			// 发起随访
			case 2:
				// With RESULT_OK the result Intent is expected to be non-null; a missing "ACTION"
				// gives 0.
				sendExtarAction = data.getIntExtra("ACTION", 0);
				// The follow-up table helpers are rebuilt before their last times are read; the
				// request is the same one a direct ask sends, plus the returned action.
				dbSfPT = new ChatPTAnswer(getActivity());
				dbSfDetail = new ChatPTAnswerDetail(getActivity());
				ChatDocReqBean chatreq = new ChatDocReqBean();
				chatreq.setUser_id(Config.APP_USERID);
				chatreq.setToken(Config.APP_TOKEN);
				chatreq.setSummary_begin_date(dbSfPT.getLastTime());
				chatreq.setDetail_begin_date(dbSfDetail.getLastTime());
				chatreq.setTarget_id(CommonUtils
						.getPersonID(toChatUsername));
				getLastSuifangChat(
						58,
						JSON.toJSONString(chatreq));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activityInstance = null;
		if (handler != null) {
			// A null token removes every pending message, so no network result reaches
			// handleMessage after the fragment is gone.
			handler.removeCallbacksAndMessages(null);
		}
		// Dismissing a still-showing dialog keeps it from outliving its activity window.
		if (progDialog != null && progDialog.isShowing()) {
			progDialog.dismiss();
		}
	}

	public void back(View view) {
		getActivity().finish();
	}

	/******
	 * 获取最新的随访列表，条件是时间参数
	 ***/
	void getLastSuifangChat(int cmdid, String postring) {
		// One dialog is reused across requests, and each request gets a new thread.
		if (progDialog == null) {
			progDialog = new ProgressDialog(getActivity());
		}
		// The handler reads the reply text back through this field, not from the message, so the
		// field must point at the thread whose result is being handled.
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(cmdid);
		netComThread.SetJsonStr(postring);
		netComThread.start();
		// The dialog stays up until handleMessage dismisses it on any reply.
		progDialog.show();
	}

	/****
	 * 更新图文聊天信息
	 */
	void updateChatData(String chatString) {
		List<PicAnswer> paList = null;
		List<PicAnswerDetail> padList = null;
		// The payload holds summary_list and detail_list as JSON array strings. Anything of three
		// characters or fewer, such as "[]", is treated as empty and skipped.
		JSONObject chatJson = JSON.parseObject(chatString);
		String summary = chatJson.getString("summary_list");
		String detail = chatJson.getString("detail_list");

		if (summary.length() > 3) {
			paList = JSON.parseArray(summary, PicAnswer.class);
		}
		if (detail.length() > 3) {
			padList = JSON.parseArray(detail, PicAnswerDetail.class);
		}

		if (paList != null && paList.size() > 0) {
			for (PicAnswer pa : paList) {
				// Picture-text rows go to dbPT and dbPTDetail; updateSfChatData does the same
				// parsing but writes to the follow-up tables.
				dbPT.InsertPTAnswer(pa);
			}
		}
		if (padList != null && padList.size() > 0) {
			for (PicAnswerDetail pd : padList) {
				dbPTDetail.InsertPTDetail(pd);
			}
		}

	}

	/****
	 * 更新随访信息
	 */
	void updateSfChatData(String chatString) {
		List<PicAnswer> paList = null;
		List<PicAnswerDetail> padList = null;
		JSONObject chatJson = JSON.parseObject(chatString);
		String summary = chatJson.getString("summary_list");
		String detail = chatJson.getString("detail_list");

		if (summary.length() > 3) {
			paList = JSON.parseArray(summary,
					PicAnswer.class);
		}
		if (detail.length() > 3) {
			padList = JSON.parseArray(detail,
					PicAnswerDetail.class);
		}

		if (paList != null && paList.size() > 0) {
			for (PicAnswer pa : paList) {
				dbSfPT.InsertPTAnswer(pa);
			}
		}
		if (padList != null && padList.size() > 0) {
			for (PicAnswerDetail pd : padList) {
				dbSfDetail.InsertPTDetail(pd);
			}
		}
	}

	/***
	 * 处理网络请求结果
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before any branch, including what 0, which ends handling
			// without a message.
			progDialog.dismiss();

			if (msg.what == 0) {
				return;
			}
			switch (msg.what) {
			// 发起随访发送答案
			case 58:
				BaseError basedata = JSON.parseObject(
						netComThread.getRetnString(), BaseError.class);
				// A non-zero errcode shows the server's message and opens nothing.
				if (basedata.getErrcode() != 0) {
					CommonUtils.TostMessage(getActivity(),
							basedata.getErrmsg());
				} else {
					Intent intent = new Intent(
							getActivity(),
							SfClientChat.class);

					// A response longer than three characters carries new follow-up summaries and
					// details, which are stored before the chat opens; chat_id is forwarded only
					// when present.
					if (basedata.getResponse().length() > 3) {
						JSONObject chatJson = JSON
								.parseObject(basedata.getResponse());
						List<PicAnswer> paList = null;
						List<PicAnswerDetail> padList = null;
						String summary = chatJson.getString("summary_list");
						String detail = chatJson.getString("detail_list");

						if (summary.length() > 3) {
							paList = JSON.parseArray(summary,
									PicAnswer.class);
						}
						if (detail.length() > 3) {
							padList = JSON.parseArray(detail,
									PicAnswerDetail.class);
						}

						if (paList != null && paList.size() > 0) {
							for (PicAnswer pa : paList) {
								dbSfPT.InsertPTAnswer(pa);
							}
						}
						if (padList != null && padList.size() > 0) {
							for (PicAnswerDetail pd : padList) {
								dbSfDetail.InsertPTDetail(pd);
							}
						}
						if (chatJson.containsKey("chat_id")) {
							intent.putExtra("CHATID",
									chatJson.getIntValue("chat_id"));
						}
					}
					MDGroups mdperson = CommonUtils
							.GetPersonFromHuanxinID(toChatUsername);
					if (mdperson != null) {
						intent.putExtra("CLIENTPERSON",
								JSON.toJSONString(mdperson.clientPersion));
					}
					// The patient ID and action are always passed, even when the response held no
					// chat data.
					intent.putExtra("PATID", CommonUtils.getPersonID(toChatUsername));
					intent.putExtra("EXTAR_ACTION", sendExtarAction);
					startActivity(intent);
				}
				break;
			case 63:
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BaseError error = JSON.parseObject(
								netComThread.getRetnString(), BaseError.class);
						if (error.getErrcode() != 0) {
							CommonUtils.TostMessage(getActivity(), error.getErrmsg());
						} else {
							// A response under three characters means there is nothing to sync.
							if (error.getResponse().length() < 3) {
								return;
							}
							JSONObject chatJson = JSON.parseObject(error.getResponse());
							boolean havaNewData = false;
							if (chatJson.containsKey("tuwen")) {
								String chatString = chatJson.getString("tuwen");
								if (CommonUtils.checkNetString(chatString)) {
									havaNewData = true;
									updateChatData(chatString);
								}
							}
							if (chatJson.containsKey("suifang")) {
								String sf_chat = chatJson.getString("suifang");
								if (CommonUtils.checkNetString(sf_chat)) {
									havaNewData = true;
									updateSfChatData(sf_chat);
								}
							}
							// The list is rebuilt only when at least one section passed
							// CommonUtils.checkNetString and was stored.
							if (havaNewData) {
								updateItem();
							}
						}
					}
				});

				break;
			default:
				break;
			}
		}
	};

	void InitSuifangData(PicAnswer pa) {
		// Details come back in stored order; index 0 is taken as the opening record and the last
		// index as the latest message.
		List<PicAnswerDetail> picDetail = dbSfDetail
				.getChatPTAnswer(pa.getChat_id());
		if (picDetail != null && picDetail.size() > 0) {
			// A follow-up whose first detail has source_type 2 and an empty message is flagged,
			// and RefshInitData then drops it from the list.
			if (picDetail.get(0).getSource_type() == 2
					&& CommonUtils.stringIsNullOrEmpty(picDetail.get(0)
							.getMessage())) {
				pa.setNeedDelte(true);
			} else {
				pa.setFirstAnswer(picDetail.get(0));
				PicAnswerDetail patemp = picDetail.get(picDetail.size() - 1);
				pa.setLastAnswer(patemp);
				// An unread latest message (source_type 2 with doc_read_status 0) marks the entry
				// as having a new answer.
				if (patemp.getSource_type() == 2
						&& patemp.getDoc_read_status() == 0) {
					pa.setHasNewAnswer(true);
				} else {
					pa.setHasNewAnswer(false);
				}
				// 状态2且无医生添加的记录时，改为状态6
				if (pa.getChat_status() == 2
						&& !hasDocRecorder(picDetail)) {
					// The change to 6 is made on the in-memory entry only; nothing here writes it
					// back to the table.
					pa.setChat_status(6);
				}
			}
		}
	}

	void InitPicData(PicAnswer pa) {
		List<PicAnswerDetail> picDetail = dbPTDetail.getChatPTAnswer(pa
				.getChat_id());
		// Entries with no stored details keep a null last answer, which the sort places first.
		if (picDetail != null && picDetail.size() > 0) {
			pa.setFirstAnswer(picDetail.get(0));
			PicAnswerDetail patemp = picDetail.get(picDetail.size() - 1);
			pa.setLastAnswer(patemp);
			if (patemp.getSource_type() == 2
					&& patemp.getDoc_read_status() == 0) {
				pa.setHasNewAnswer(true);
			} else {
				pa.setHasNewAnswer(false);
			}
		}
	}

	/***
	 * 检测detial里除了首次病历上报声明的记录，有无医生添加的记录
	 */
	private boolean hasDocRecorder(List<PicAnswerDetail> listpic) {
		// Lists with fewer than two details always count as having no doctor record. Otherwise
		// every entry after the first is searched for source_type 1.
		if (null != listpic && listpic.size() > 1) {
			Iterator<PicAnswerDetail> iterator = listpic.iterator();
			iterator.next();
			while (iterator.hasNext()) {
				PicAnswerDetail pd = iterator.next();
				if (pd.getSource_type() == 1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 根据最后一条消息的时间排序<br>
	 * 私有方法
	 */
	private void sortConversationByLastChatTime(List<PicAnswer> listPA) {
		// Sorts oldest to newest by the last answer's create_time. If con1's last answer is at 200
		// and con2's at 100, compare returns 1 and con1 goes after con2. Entries with no last
		// answer go before all entries that have one.
		Collections.sort(listPA, new Comparator<PicAnswer>() {
			@Override
			public int compare(final PicAnswer con1, final PicAnswer con2) {

				PicAnswerDetail con2LastMessage = con2.getLastAnswer();
				PicAnswerDetail con1LastMessage = con1.getLastAnswer();
				if (con2LastMessage != null && con1LastMessage != null) {
					if (con2LastMessage.getCreate_time() == con1LastMessage.getCreate_time()) {
						return 0;
					} else if (con2LastMessage.getCreate_time() < con1LastMessage.getCreate_time()) {
						return 1;
					} else {
						return -1;
					}
				} else if (con1LastMessage == null && con2LastMessage == null) {
					return 0;
				} else if (con1LastMessage == null) {
					return -1;
				} else {
					return 1;
				}
			}

		});
	}
}
