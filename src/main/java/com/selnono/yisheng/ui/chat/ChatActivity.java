/*
 * Shows one chat-SDK conversation, single or group, and sends text messages into it, including
 * business cards and questionnaires returned by picker screens and a message forwarded on entry.
 * onCreate resolves the conversation id from the extras, binds MessageAdapter and restores any
 * draft. refresh() reloads the adapter from the conversation after each send, on resume, and on
 * new-message events for this conversation. Events are received only between onResume and onPause,
 * and onPause saves the draft into the shared Config maps, which are persisted as JSON through
 * MDApplication. Taps open referral applications or card owners, and long presses forward text
 * messages.
 */
package com.selnono.yisheng.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.lidroid.xutils.BitmapUtils;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.MDHxSdkHelper;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.ChatAllHistoryAdapter;
import com.selnono.yisheng.domain.Issue;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.domain.Question;
import com.selnono.yisheng.enums.MsgExtarTypeEnum;
import com.selnono.yisheng.net.bean.saq.SaqSendBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.client.ClientPerview_Notall;
import com.selnono.yisheng.ui.my.MyPreView;
import com.selnono.yisheng.ui.online.referral.ReferralMessageDetails;
import com.selnono.yisheng.ui.saq.SaqView;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.ExitDialogTransport;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import hxlib.controller.HXSDKHelper;

/**
 * 与同行、会诊群或小麦助手的聊天。extras: userId（单聊对方）或 chatType=2 与 groupId（群聊），
 * userName（标题），forward_msg_id（进入后转发这条消息）
 */
public class ChatActivity extends BaseActivity implements EMEventListener {
	/**
	 * Points at the most recently created chat screen. onDestroy clears it only when it still
	 * points to this instance, so when an older screen is destroyed after a newer one was created,
	 * the newer reference stays.
	 */
	public static ChatActivity activityInstance;
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	/**
	 * Request codes that onActivityResult tells apart: REQUEST_CARD for the business-card picker
	 * and REQUEST_SAQ for the questionnaire picker.
	 */
	static final int REQUEST_CARD = 1;
	static final int REQUEST_SAQ = 2;

	/**
	 * Holds the peer user id in single chat or the group id in group chat. It keys the SDK
	 * conversation and the draft maps, and it is the receipt of every sent message.
	 */
	private String toChatUsername;
	private int chatType;
	private EMConversation conversation;
	private ListView listView;
	private EditText mEditTextContent;
	private LinearLayout btnContainer;
	private MessageAdapter adapter;
	private BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat);
		activityInstance = this;
		bitmapUtils = BitmapHelp.getBitmapUtils();
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_avatar);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_avatar);

		Bundle bundle = getIntent().getExtras();
		// chatType defaults to single when the extra is absent. Any value other than 1 takes the
		// else branch and reads groupId.
		chatType = bundle.getInt("chatType", CHATTYPE_SINGLE);
		if (chatType == CHATTYPE_SINGLE) {
			toChatUsername = bundle.getString("userId");
		} else {
			toChatUsername = bundle.getString("groupId");
		}
		// Without a userName extra, the title falls back to ChatAllHistoryAdapter.getShowName of
		// the id.
		String title = bundle.getString("userName");
		((TextView) findViewById(R.id.chat_client_name)).setText(title != null ? title : ChatAllHistoryAdapter.getShowName(toChatUsername));

		listView = (ListView) findViewById(R.id.list);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		btnContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
		Button btnSend = (Button) findViewById(R.id.btn_send);
		Button btnMore = (Button) findViewById(R.id.btn_more);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = mEditTextContent.getText().toString();
				// Blank input sends nothing. The field is cleared only after a send, so the draft
				// saved in onPause is empty and saveDraft drops the stored draft.
				if (!CommonUtils.stringIsNullOrEmpty(content)) {
					sendMessage(createTextMessage(content));
					mEditTextContent.setText("");
				}
			}
		});
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the panel that holds the card and questionnaire buttons; both result
				// handlers hide it again after sending.
				btnContainer.setVisibility(btnContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		findViewById(R.id.btn_business_card).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 名片交换：同行或随访患者
				startActivityForResult(new Intent(ChatActivity.this, BusinessCardTransport.class), REQUEST_CARD);
			}
		});
		findViewById(R.id.btn_questionnaire).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选择问卷 (OPEN=2 返回所选问卷)
				Intent intent = new Intent(ChatActivity.this, SaqView.class);
				intent.putExtra("OPEN", 2);
				startActivityForResult(intent, REQUEST_SAQ);
			}
		});
		// 系统账号只收消息
		if (toChatUsername.startsWith("selnono_") && !toChatUsername.equals("selnono_10001"))
			findViewById(R.id.bar_bottom).setVisibility(View.GONE);

		// The conversation is fetched by the same id that sendMessage uses as the receipt, and its
		// unread count is reset on opening.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		conversation.resetUnreadMsgCount();
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header, so the click position is the adapter index.
				openMessage(adapter.getItem(position));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				forwardMessage(adapter.getItem(position));
				// Returning true consumes the long press so the item click does not fire as well.
				return true;
			}
		});

		// 草稿
		if (Config.chatTempMsg == null && MDApplication.getInstance().getChatTempMessage().length() > 3) {
			// Drafts are read from storage only while the in-memory map is still null; once it is
			// set, later screens use it without reading storage again. Strings of three characters
			// or fewer, such as the "{}" written for an empty map, are skipped, and a parse
			// failure leaves the map null.
			try {
				Config.chatTempMsg = (Map) JSON.parse(MDApplication.getInstance().getChatTempMessage());
			} catch (Exception e) {
			}
		}
		// A stored draft for this id goes back into the input field.
		if (Config.chatTempMsg != null && Config.chatTempMsg.containsKey(toChatUsername)) {
			mEditTextContent.setText(Config.chatTempMsg.get(toChatUsername));
		}

		// A recreated screen (savedInstanceState set) has sent the forwarded message already.
		String forward_msg_id = bundle.getString("forward_msg_id");
		if (forward_msg_id != null && savedInstanceState == null) {
			// Only a text message is forwarded, and its body text goes into a new outgoing message
			// rather than resending the original object.
			EMMessage forward = EMChatManager.getInstance().getMessage(forward_msg_id);
			if (forward != null && forward.getType() == EMMessage.Type.TXT) {
				EMMessage message = createTextMessage(((TextMessageBody) forward.getBody()).getMessage());
				// Only these four int attributes are copied, and only when nonzero, since 0 is the
				// default passed to getIntAttribute. A forwarded card or health record thus keeps
				// its type and ids, while attributes such as user_name or issue are not carried
				// over.
				for (String key : new String[] { "mddoc_type", "user_id", "user_type", "medical_id" }) {
					int value = forward.getIntAttribute(key, 0);
					if (value != 0)
						message.setAttribute(key, value);
				}
				sendMessage(message);
			}
		}
		// Loads the current messages into the list, including one just forwarded.
		refresh();
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only new-message events are requested, and only while this screen is in the foreground.
		EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
		((MDHxSdkHelper) HXSDKHelper.getInstance()).pushActivity(this);
		// Picks up messages that arrived while the screen was paused and no events were received.
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		EMChatManager.getInstance().unregisterEventListener(this);
		((MDHxSdkHelper) HXSDKHelper.getInstance()).popActivity(this);
		// The draft is saved on every pause, including when leaving the screen.
		saveDraft();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activityInstance == this)
			activityInstance = null;
	}

	/**
	 * 未发出的文字存为草稿，会话列表中显示
	 */
	void saveDraft() {
		// Empty input removes any stored draft and its time, and it returns without writing to
		// storage when there was no draft. Otherwise both maps are created on first use and
		// receive the text and the current time in milliseconds under this id.
		String text = mEditTextContent.getText().toString();
		boolean has = Config.chatTempMsg != null && Config.chatTempMsg.containsKey(toChatUsername);
		if (CommonUtils.stringIsNullOrEmpty(text)) {
			if (!has)
				return;
			Config.chatTempMsg.remove(toChatUsername);
			if (Config.chatTempMsgTime != null)
				Config.chatTempMsgTime.remove(toChatUsername);
		} else {
			if (Config.chatTempMsg == null)
				Config.chatTempMsg = new HashMap<String, String>();
			if (Config.chatTempMsgTime == null)
				Config.chatTempMsgTime = new HashMap<String, Long>();
			Config.chatTempMsg.put(toChatUsername, text);
			Config.chatTempMsgTime.put(toChatUsername, System.currentTimeMillis());
		}
		// Both maps are written to storage as whole JSON strings after each change. For example,
		// typing "ok" in the chat with id A stores {"A":"ok"}.
		MDApplication.getInstance().setChatTempMessage(JSON.toJSONString(Config.chatTempMsg));
		if (Config.chatTempMsgTime != null)
			MDApplication.getInstance().setChatTempMessageTime(JSON.toJSONString(Config.chatTempMsgTime));
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage) {
			// For new-message events, the event data is the received EMMessage.
			EMMessage message = (EMMessage) event.getData();
			// 本会话的消息直接显示并标为已读，其他会话的交给通知
			// The SDK sends the event on its own thread, so the list is refreshed on the UI thread.
			if (conversation.getMessage(message.getMsgId(), true) != null) {
				runOnUiThread(new Runnable() {
					public void run() {
						refresh();
					}
				});
			} else {
				HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
			}
		}
	}

	/**
	 * Builds an outgoing text message with no receiver yet. sendMessage sets the receiver and chat
	 * type, so messages built here must go through it.
	 */
	EMMessage createTextMessage(String content) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		return message;
	}

	void sendMessage(EMMessage message) {
		// Group chat type is set only for CHATTYPE_GROUP; any other chatType is sent as a single
		// chat.
		if (chatType == CHATTYPE_GROUP)
			message.setChatType(EMMessage.ChatType.GroupChat);
		message.setReceipt(toChatUsername);
		// The message is added to the local conversation before the network send, so refresh shows
		// it at once. A failed send only shows a toast, and the message stays in the list.
		conversation.addMessage(message);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
				CommonUtils.TostMessage(ChatActivity.this, "发送失败，请检查网络连接");
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		refresh();
	}

	void refresh() {
		// The adapter's list is replaced by the conversation's messages each time, then the list
		// scrolls to the last row.
		adapter.messages = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount() - 1);
	}

	/**
	 * 点击名片打开对方主页
	 */
	void openMessage(EMMessage message) {
		// A referral application opens its details with the apply id and condition passed as
		// APPLYID and STATUS; absent attributes read as 0.
		if (message.getIntAttribute("mddoc_type", 0) == MsgExtarTypeEnum.REFERRALAPPLY.getIndex()) {
			// 转诊申请: 打开转诊单 (接受或拒绝)
			Intent intent = new Intent(this, ReferralMessageDetails.class);
			intent.putExtra("APPLYID", message.getIntAttribute("refer_apply_id", 0));
			intent.putExtra("STATUS", message.getIntAttribute("condition", 0));
			startActivity(intent);
			return;
		}
		// Any other message that is not a business card is ignored on tap.
		if (message.getIntAttribute("mddoc_type", 0) != MsgExtarTypeEnum.USERCARD.getIndex())
			return;
		int uid = message.getIntAttribute("user_id", 0);
		Intent intent;
		// user_type 1, which is also the default when absent, opens MyPreView with the STATUS from
		// getPersonInfo(uid, 2) when that finds a record. Any other type opens
		// ClientPerview_Notall. Both receive the card's user_id as ID.
		if (message.getIntAttribute("user_type", 1) == 1) {
			intent = new Intent(this, MyPreView.class);
			MDGroups mgp = MDApplication.getInstance().getPersonInfo(uid, 2);
			if (mgp != null)
				intent.putExtra("STATUS", mgp.status);
		} else {
			intent = new Intent(this, ClientPerview_Notall.class);
		}
		intent.putExtra("ID", uid);
		startActivity(intent);
	}

	/**
	 * 长按转发：病历由转发面板转给同行或会诊群，其他消息选择联系人后转发
	 */
	void forwardMessage(EMMessage message) {
		// Messages that are not text are not forwarded.
		if (message.getType() != EMMessage.Type.TXT)
			return;
		if (message.getIntAttribute("mddoc_type", 0) == MsgExtarTypeEnum.USERHEALTH.getIndex()) {
			String text = ((TextMessageBody) message.getBody()).getMessage();
			Intent intent = new Intent(this, ExitDialogTransport.class);
			intent.putExtra("HID", message.getIntAttribute("medical_id", 0));
			intent.putExtra("CLIENTID", message.getIntAttribute("user_id", 0));
			// The three-character prefix "病历:" is stripped from the name, so "病历:X" passes CNAME
			// "X"; text without the prefix passes unchanged.
			intent.putExtra("CNAME", text.startsWith("病历:") ? text.substring(3) : text);
			intent.putExtra("DIANOS", "病历");
			startActivity(intent);
		} else if (message.getIntAttribute("mddoc_type", 0) != MsgExtarTypeEnum.SYSTEMNOTIFY.getIndex()) {
			Intent intent = new Intent(this, BusinessCardTransport.class);
			intent.putExtra("ACTION", 1);
			intent.putExtra("forward_msg_id", message.getMsgId());
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked card is sent only when UID is positive. The text starts with "[名片]", which the
		// adapter strips for display, and UTYPE defaults to 1, the type that openMessage routes to
		// MyPreView.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CARD && data != null) {
			int uid = data.getIntExtra("UID", 0);
			String uname = data.getStringExtra("UNAME");
			if (uid > 0) {
				EMMessage message = createTextMessage("[名片]" + uname);
				message.setAttribute("mddoc_type", MsgExtarTypeEnum.USERCARD.getIndex());
				message.setAttribute("user_id", uid);
				message.setAttribute("user_type", data.getIntExtra("UTYPE", 1));
				// A missing name or logo is stored as an empty string attribute.
				message.setAttribute("user_name", uname == null ? "" : uname);
				message.setAttribute("user_logo", data.getStringExtra("ULOGO") == null ? "" : data.getStringExtra("ULOGO"));
				sendMessage(message);
				btnContainer.setVisibility(View.GONE);
			}
		}
		if (resultCode == RESULT_OK && requestCode == REQUEST_SAQ && data != null) {
			// The ISSUE and QUESTION extras are JSON strings parsed with fastjson. The
			// questionnaire is repackaged with the current doctor's id and attached as JSON under
			// "issue", while the text body carries only the title.
			Issue issue = JSON.parseObject(data.getStringExtra("ISSUE"), Issue.class);
			SaqSendBean sendbean = new SaqSendBean();
			sendbean.setCreate_time(issue.getCreate_time());
			sendbean.setDescription(issue.getDescription());
			sendbean.setIssue_id(issue.getIssue_id());
			sendbean.setQuestion_id(issue.getQuestion_id());
			sendbean.setTitle(issue.getTitle());
			sendbean.setDoctor_id(Config.DOC_PERSON.user_id);
			sendbean.setQuestion_array(JSON.parseArray(data.getStringExtra("QUESTION"), Question.class));
			EMMessage message = createTextMessage("问卷:" + issue.getTitle());
			message.setAttribute("mddoc_type", MsgExtarTypeEnum.ISSUE.getIndex());
			message.setAttribute("issue", JSON.toJSONString(sendbean));
			sendMessage(message);
			btnContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * 消息行：文字、名片（发出/收到）与系统提示
	 */
	class MessageAdapter extends BaseAdapter {
		/**
		 * Starts empty, so getCount is 0 until the first refresh replaces it.
		 */
		List<EMMessage> messages = new ArrayList<EMMessage>();

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Five view types, one for each layout in getView's layouts array, indexed by
			// getItemViewType.
			return 5;
		}

		@Override
		public int getItemViewType(int position) {
			// System notices map to 4 whatever their direction, cards to 2 when sent and 3 when
			// received, and every other message to 0 when sent and 1 when received. A received
			// card, for example, gets 3 and the row_received_papercar layout.
			EMMessage message = messages.get(position);
			int type = message.getIntAttribute("mddoc_type", 0);
			if (type == MsgExtarTypeEnum.SYSTEMNOTIFY.getIndex())
				return 4;
			boolean send = message.direct == EMMessage.Direct.SEND;
			if (type == MsgExtarTypeEnum.USERCARD.getIndex())
				return send ? 2 : 3;
			return send ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			// A row is inflated only when no recycled view is given. The list recycles views per
			// view type, so a reused view already has the layout for viewType.
			if (convertView == null) {
				int[] layouts = { R.layout.row_sent_message, R.layout.row_received_message, R.layout.row_sent_papercar,
						R.layout.row_received_papercar, R.layout.row_received_inform };
				convertView = LayoutInflater.from(ChatActivity.this).inflate(layouts[viewType], parent, false);
			}
			EMMessage message = messages.get(position);
			String text = CommonUtils.getMessageDigest(message, ChatActivity.this);

			TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			// The time shows on the first row and whenever more than three minutes (180000 ms)
			// have passed since the previous message: a gap of 2 min 59 s hides it and 3 min 1 s
			// shows it. Visibility is set both ways because rows are recycled.
			long last = position == 0 ? 0 : messages.get(position - 1).getMsgTime();
			if (position == 0 || message.getMsgTime() - last > 3 * 60 * 1000) {
				timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
				timestamp.setVisibility(View.VISIBLE);
			} else {
				timestamp.setVisibility(View.GONE);
			}
			// System notices show only text and time, with no avatar.
			if (viewType == 4) {
				((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(text);
				return convertView;
			}
			// Card rows drop the four-character "[名片]" prefix, so "[名片]X" shows "X".
			if (viewType == 2 || viewType == 3) {
				((TextView) convertView.findViewById(R.id.tv_papercar)).setText(text.startsWith("[名片]") ? text.substring(4) : text);
			} else {
				((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(text);
			}
			ImageView head = (ImageView) convertView.findViewById(R.id.iv_userhead);
			String logo = null;
			// Sent rows use the current doctor's logo, and received rows look up a logo only for
			// senders whose id starts with "doc_". Every other case, and an empty logo, shows the
			// default avatar.
			if (message.direct == EMMessage.Direct.SEND) {
				logo = Config.DOC_PERSON == null ? null : Config.DOC_PERSON.logo;
			} else if (message.getFrom() != null && message.getFrom().startsWith("doc_")) {
				MDGroups md = MDApplication.getInstance().getPersonInfo(CommonUtils.getPersonID(message.getFrom()), 2);
				logo = md == null || md.docPerson == null ? null : md.docPerson.logo;
			}
			if (CommonUtils.stringIsNullOrEmpty(logo)) {
				head.setImageResource(R.drawable.default_avatar);
			} else {
				bitmapUtils.display(head, logo);
			}
			return convertView;
		}
	}
}
