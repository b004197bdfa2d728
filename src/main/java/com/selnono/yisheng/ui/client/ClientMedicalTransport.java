/*
 * Forwards either a patient's medical record (ACTION 0) or a filled questionnaire (ACTION 1) to a
 * colleague doctor or a chat group over Easemob chat. onCreate reads the mode and its payload from
 * the intent extras, fills dplist from the application's group list and shows it in the list view.
 * Tapping a colleague sends a single-chat message. Tapping the group row starts GroupsActivity for
 * a result, and onActivityResult then sends to the chosen group. Every send method builds a text
 * message with extended attributes, adds it to the local conversation, sends it, opens
 * ChatActivity and finishes this screen.
 */
package com.selnono.yisheng.ui.client;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.GroupDocAdapter;
import com.selnono.yisheng.domain.Answer;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.enums.MsgExtarTypeEnum;
import com.selnono.yisheng.net.bean.saq.SaqAnswerBean;
import com.selnono.yisheng.net.bean.saq.SaqSendBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.ChatActivity;
import com.selnono.yisheng.ui.chat.GroupsActivity;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientMedicalTransport extends BaseActivity {

	private ListView exlist_thang;
	private RelativeLayout list_group;
	GroupDocAdapter thang_adapter;

	/**
	 * The adapter is built over this same list instance, so InitGroup must fill it before the
	 * adapter is created, and click positions index straight into it.
	 */
	List<DocPerson> dplist = new ArrayList<DocPerson>();
	int mid;
	int clientid;
	String diagnose;
	String clientname;

	String answerString;
	String issueString;

	/**
	 * Set once in onCreate: mode 0 uses mid, clientid, diagnose and clientname, and mode 1 uses
	 * answerString and issueString. Any other value matches neither branch, so clicks send
	 * nothing.
	 */
	int ACTION_TYPE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client_health_transpond);

		Bundle recv = this.getIntent().getExtras();
		// With no extras the mode stays 0 and the record fields keep their defaults (0 or null).
		if (recv != null) {
			ACTION_TYPE = recv.getInt("ACTION", 0);

			if (ACTION_TYPE == 0) {
				mid = recv.getInt("HID");
				clientid = recv.getInt("CLIENTID");
				diagnose = recv.getString("DIANOS");
				clientname = recv.getString("CNAME");

			} else if (ACTION_TYPE == 1) {
				answerString = recv.getString("ANSWER");
				issueString = recv.getString("ISSUE");
			}
		}

		list_group = (RelativeLayout) this.findViewById(R.id.client_health_transpond_group);
		exlist_thang = (ListView) this.findViewById(R.id.client_health_transpond_tonghang);

		list_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ClientMedicalTransport.this, GroupsActivity.class);
				intent.putExtra("ACTION", 1);
				// onActivityResult acts on any RESULT_OK result and does not compare the request
				// code 171.
				ClientMedicalTransport.this.startActivityForResult(intent, 171);
			}
		});

		// 会诊好友选按
		exlist_thang.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The position maps directly onto dplist because the adapter displays that same
				// list.
				final DocPerson dp = dplist.get(position);

				if (ACTION_TYPE == 0) {
					// The positive button carries the cancel label and only dismisses. The
					// negative button carries the confirm label and triggers the send.
					new AlertDialog.Builder(ClientMedicalTransport.this).setTitle("发送").setMessage("确认发送" + clientname + "的病历给" + dp.real_name + "?").setPositiveButton("取消", null)
							.setNegativeButton("确认", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									sendHealthText(dp.user_id, clientname, mid, clientid, diagnose);
								}
							}).show();
				} else if (ACTION_TYPE == 1) {
					// Questionnaire mode sends at once, with no confirmation dialog.
					sendSaq(dp.user_id);
				}

			}
		});

		InitGroup();
		thang_adapter = new GroupDocAdapter(this, dplist, false);
		exlist_thang.setAdapter(thang_adapter);
	}

	/***
	 * @功能描述 : 发送病历到单聊
	 * @返回值 : void
	 */
	private void sendHealthText(int uid, String uname, int mid, int clientid, String dialogString) {
		// The receiver id is "doc_" plus the user id (uid 42 gives "doc_42"). The same string is
		// used as the receipt, the conversation key and the ChatActivity userId, so the sent
		// message shows up in the chat that opens.
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);

		message.setAttribute("mddoc_type", MsgExtarTypeEnum.USERHEALTH.getIndex());
		message.setAttribute("medical_id", mid);
		message.setAttribute("forward_name", uname);
		message.setAttribute("user_id", clientid);
		// An empty or null diagnosis is replaced by the label "病历". The group variant does not do
		// this.
		message.setAttribute("diagnose", CommonUtils.stringIsNullOrEmpty(dialogString) ? "病历" : dialogString);
		message.setAttribute("user_name", Config.DOC_PERSON.real_name);
		message.setAttribute("user_logo", Config.DOC_PERSON.logo);

		TextMessageBody txtBody = new TextMessageBody("病历:" + uname);
		// 设置消息body
		message.addBody(txtBody);
		message.setChatType(EMMessage.ChatType.Chat);
		message.setReceipt("doc_" + uid);
		// 把messgage加到conversation中
		EMConversation conversation = EMChatManager.getInstance().getConversation("doc_" + uid);
		conversation.addMessage(message);
		// 发送消息
		EMChatManager.getInstance().sendMessage(message, null);

		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("userId", "doc_" + uid);
		startActivity(intent);
		// Finishing removes this picker, so going back from the chat skips it.
		finish();
	}

	/***
	 * @功能描述 : 发送病历到群
	 * @返回值 : void
	 */
	private void sendGroupText(String groupId, String uname, int mid, int clientid, String dialogString) {
		// Same payload as sendHealthText, but the chat type is GroupChat and the group id is the
		// receipt and conversation key. chatType 2 tells ChatActivity to open in group mode.
		// diagnose is passed unchanged.
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);

		message.setAttribute("mddoc_type", MsgExtarTypeEnum.USERHEALTH.getIndex());
		message.setAttribute("medical_id", mid);
		message.setAttribute("forward_name", uname);
		message.setAttribute("user_id", clientid);
		message.setAttribute("diagnose", dialogString);
		message.setAttribute("user_name", Config.DOC_PERSON.real_name);
		message.setAttribute("user_logo", Config.DOC_PERSON.logo);

		TextMessageBody txtBody = new TextMessageBody("病历:" + uname);
		// 设置消息body
		message.addBody(txtBody);
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.setReceipt(groupId);
		// 把message加到conversation中
		EMConversation conversation = EMChatManager.getInstance().getConversation(groupId);
		conversation.addMessage(message);
		// 发送消息
		EMChatManager.getInstance().sendMessage(message, null);
		Intent intent = new Intent(this, ChatActivity.class);
		// it is group chat
		intent.putExtra("chatType", 2);
		intent.putExtra("groupId", groupId);
		startActivity(intent);
		finish();
	}

	/**
	 * 发送问卷到单聊
	 * 
	 * @param uid
	 */
	private void sendSaq(int uid) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// Both JSON strings come from the intent extras. The answers become a map from question id
		// text to answer, so question 7 answered "yes" gives {"7":"yes"}. A repeated question id
		// keeps its last answer.
		SaqSendBean issue = JSON.parseObject(issueString, SaqSendBean.class);
		final List<Answer> answer = JSON.parseArray(answerString, Answer.class);
		SaqAnswerBean answerBean = new SaqAnswerBean();
		// The creation time is in seconds, not milliseconds.
		answerBean.setCreate_time(System.currentTimeMillis() / 1000);

		Map<String, String> answlist = new HashMap<String, String>();
		for (Answer an : answer) {
			answlist.put(an.getQuestion_id() + "", an.getAnswer());
		}

		answerBean.setAnswer_list(answlist);

		message.setAttribute("mddoc_type", MsgExtarTypeEnum.ISSUE.getIndex());
		message.setAttribute("issue", issueString);
		message.setAttribute("answer", JSON.toJSONString(answerBean));
		// The patient id and forward name come from the first answer, so the answer array must
		// contain at least one element.
		message.setAttribute("user_id", answer.get(0).getPatient_id());
		message.setAttribute("forward_name", answer.get(0).getUser_name());
		message.setAttribute("user_logo", Config.DOC_PERSON.logo);
		message.setAttribute("user_name", Config.DOC_PERSON.real_name);
		// Of the send methods shown, only this single-chat questionnaire sets user_type.
		message.setAttribute("user_type", 2);

		TextMessageBody txtBody = new TextMessageBody("问卷:" + issue.getTitle());
		// 设置消息body
		message.addBody(txtBody);
		message.setReceipt("doc_" + uid);
		// 把message加到conversation中
		EMConversation conversation = EMChatManager.getInstance().getConversation("doc_" + uid);
		conversation.addMessage(message);
		// 发送消息
		EMChatManager.getInstance().sendMessage(message, null);

		Intent intent = new Intent(this, ChatActivity.class);
		// it is single chat
		intent.putExtra("userId", "doc_" + uid);
		startActivity(intent);
		finish();
	}

	/**
	 * 发送问卷到群聊
	 * 
	 * @param groupID
	 */
	private void sendGroupSaq(String groupID) {
		// Builds the same issue and answer attributes as sendSaq, but without user_type, and sends
		// them as a group chat addressed to the group id.
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		SaqSendBean issue = JSON.parseObject(issueString, SaqSendBean.class);
		List<Answer> answer = JSON.parseArray(answerString, Answer.class);
		SaqAnswerBean answerBean = new SaqAnswerBean();
		answerBean.setCreate_time(System.currentTimeMillis() / 1000);

		Map<String, String> answlist = new HashMap<String, String>();
		for (Answer an : answer) {
			answlist.put(an.getQuestion_id() + "", an.getAnswer());
		}

		answerBean.setAnswer_list(answlist);

		message.setAttribute("mddoc_type", MsgExtarTypeEnum.ISSUE.getIndex());
		message.setAttribute("issue", issueString);
		message.setAttribute("answer", JSON.toJSONString(answerBean));
		// As in sendSaq, this needs at least one parsed answer.
		message.setAttribute("user_id", answer.get(0).getPatient_id());
		message.setAttribute("forward_name", answer.get(0).getUser_name());
		message.setAttribute("user_logo", Config.DOC_PERSON.logo);
		message.setAttribute("user_name", Config.DOC_PERSON.real_name);

		TextMessageBody txtBody = new TextMessageBody("问卷:" + issue.getTitle());
		// 设置消息body
		message.addBody(txtBody);
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.setReceipt(groupID);
		// 把message加到conversation中
		EMConversation conversation = EMChatManager.getInstance().getConversation(groupID);
		conversation.addMessage(message);
		// 发送消息
		EMChatManager.getInstance().sendMessage(message, null);

		Intent intent = new Intent(this, ChatActivity.class);
		// it is group chat
		intent.putExtra("chatType", 2);
		intent.putExtra("groupId", groupID);
		startActivity(intent);
		finish();
	}

	/**
	 * Keeps only group entries with status 0, type_id 2 and a nonzero friend_id, and adds each
	 * one's docPerson. The status != 2 test is already covered by status == 0. Clearing first
	 * stops repeated calls from duplicating rows.
	 */
	void InitGroup() {

		List<MDGroups> allitem = MDApplication.getInstance().getGropList();
		dplist.clear();
		for (MDGroups gp : allitem) {
			if (gp.status != 2 && gp.type_id == 2 && gp.friend_id != 0) {
				if (gp.status == 0) {
					DocPerson dpPerson = gp.docPerson;
					dplist.add(dpPerson);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored, and so is an OK result without GROUPID.
		if (resultCode == RESULT_OK) {
			final String groupid = data.getStringExtra("GROUPID");
			final String groupname = data.getStringExtra("GROUPNAME");

			if (groupid != null) {
				// Record mode asks for confirmation with the same swapped button labels, while
				// questionnaire mode sends straight away.
				if (ACTION_TYPE == 0) {
					new AlertDialog.Builder(this).setTitle("发送").setMessage("确认发送" + clientname + "的病历到群:" + groupname + "?").setPositiveButton("取消", null)
							.setNegativeButton("确认", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									sendGroupText(groupid, clientname, mid, clientid, diagnose);
								}
							}).show();
				} else if (ACTION_TYPE == 1) {
					sendGroupSaq(groupid);
				}
			}
		}
	}
}
