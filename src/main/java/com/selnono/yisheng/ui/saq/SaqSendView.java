/*
 * Sends a questionnaire to one patient as a chat message. onCreate parses the questionnaire and
 * its questions from the "ISSUE" and "QUESTION" extras and lists the doctor's patient groups in an
 * expandable list. Tapping a patient stores its id in uid and opens a confirmation dialog with
 * request code 123. When onActivityResult sees that dialog confirmed, it builds sendbean from the
 * questionnaire, sends it to that patient, and finishes with RESULT_OK.
 */
package com.selnono.yisheng.ui.saq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.GroupPatientAdapter;
import com.selnono.yisheng.adapter.GroupPatientAdapter.groupclick;
import com.selnono.yisheng.classoverload.PatList;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.Issue;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.domain.Question;
import com.selnono.yisheng.enums.MsgExtarTypeEnum;
import com.selnono.yisheng.net.bean.saq.SaqSendBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class SaqSendView extends BaseActivity {

	ExpandableListView exlist_suifang;
	/**
	 * Parallel with s_groupchild: index i holds a group's name here and its members there, and
	 * InitGroup always adds to both together.
	 */
	List<String> s_groupitem = new ArrayList<String>();
	List<PatList> s_groupchild = new ArrayList<PatList>();
	GroupPatientAdapter suifang_adapter;
	SaqSendBean sendbean;
	Issue issue;
	/**
	 * Carries the chosen patient from the child click to onActivityResult, which runs after the
	 * confirmation dialog closes.
	 */
	protected int uid;
	private List<Question> question;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.randsaq_sendui);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			issue = JSON.parseObject(bundle.getString("ISSUE"), Issue.class);
			question = JSON.parseArray(bundle.getString("QUESTION"),
					Question.class);

			ImageButton txtBack = (ImageButton) this.findViewById(R.id.back_after);
			exlist_suifang = (ExpandableListView) findViewById(R.id.saqsend_list);
			InitGroup();
			suifang_adapter = new GroupPatientAdapter(this, s_groupitem,
					s_groupchild);
			exlist_suifang.setAdapter(suifang_adapter);
			// The first group starts expanded; the others open through the header toggle below.
			exlist_suifang.expandGroup(0);

			// The adapter reports header taps here, and each tap flips that group between expanded
			// and collapsed.
			suifang_adapter.onGroupClientList = new groupclick() {
				@Override
				public void clickpostion(int postion) {
					if (exlist_suifang.isGroupExpanded(postion))
						exlist_suifang.collapseGroup(postion);
					else
						exlist_suifang.expandGroup(postion);
				}
			};

			txtBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				
					// Leaving through the back button also reports RESULT_OK, but no message is
					// sent.
					setResult(RESULT_OK);
					finish();
				}
			});

			exlist_suifang.setOnChildClickListener(new OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					// Saved because the send happens later in onActivityResult, where the tapped
					// position is no longer known.
					uid = s_groupchild.get(groupPosition).get(childPosition).user_id;
					
					Intent it=new Intent(SaqSendView.this,AlertDialog.class);
					it.putExtra("cancel", true);
					it.putExtra("titleIsCancel", true);
					it.putExtra("msg", "确认发送" + issue.getTitle()+"问卷给"+s_groupchild.get(groupPosition).get(childPosition).real_name+"?");
					startActivityForResult(it, 123);
					// Returning true marks the child click as handled.
					return true;
				}
			});

		}
	}

	/**
	 * Tags the message with the ISSUE type index and the JSON of sendbean, so sendbean must
	 * already be built. The message is added to the local "pat_" + uid conversation and then sent,
	 * with a null callback, so the outcome of the send is not handled here.
	 */
	private void sendText(int uid) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);

		message.setAttribute("mddoc_type", MsgExtarTypeEnum.ISSUE.getIndex());
		message.setAttribute("issue", JSON.toJSONString(sendbean));
		TextMessageBody txtBody = new TextMessageBody("问卷:" + issue.getTitle());
		// 设置消息body
		message.addBody(txtBody);
		// 设置接收人
		message.setReceipt("pat_" + uid);

		EMConversation conversation = EMChatManager.getInstance()
				.getConversation("pat_" + uid);
		// 添加至会话
		conversation.addMessage(message);
		// 发送消息
		EMChatManager.getInstance().sendMessage(message, null);

	}

	/**
	 * Builds the group list from the application's cached entries, keeping only those whose status
	 * is not 2 and whose type_id is 1. The first pass takes header entries (friend_id 0) and keeps
	 * one group per name. The second pass files the member entries. Example: a header entry "A", a
	 * member of "A" and a member of "B" give the groups [A, B], each holding one person.
	 */
	void InitGroup() {
		// Clears the change flag, since the list is being rebuilt from the current data.
		Config.UserListChange = false;
		List<MDGroups> allitem = MDApplication.getInstance().getGropList();
		/* 将标题的组去掉出来 */
		s_groupitem.clear();
		s_groupchild.clear();
		for (MDGroups gp : allitem) {
			if (gp.status != 2)
				if (gp.type_id == 1)
					if (gp.friend_id == 0)
						if (!s_groupitem.contains(gp.groudp_name)) {
							s_groupitem.add(gp.groudp_name);
							s_groupchild.add(new PatList());
						}
		}

		// 添加人员数据
		for (MDGroups gp : allitem) {
			// Second pass: every member entry goes into the group whose header has the same name;
			// a group first seen through a member gets its header here.
			if (gp.status != 2)
				if (gp.type_id == 1)
					if (gp.friend_id != 0) {
						ClientPerson cp = gp.clientPersion;
						int idx = s_groupitem.indexOf(gp.groudp_name);
						if (idx < 0) {
							s_groupitem.add(gp.groudp_name);
							s_groupchild.add(new PatList());
							// A group created here is always the last one added, so its index is
							// size minus one.
							idx = s_groupitem.size() - 1;
						}
						s_groupchild.get(idx).add(cp);
					}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK, so only a confirmed dialog started with request code 123 leads
		// to a send.
		if(resultCode==-1)
		if(requestCode==123){
			
			/*
			 * issue 对象
			 * doctor_id
			 * issue_id 问卷ID
			 * question_array  问题
			 */
			sendbean = new SaqSendBean();
			sendbean.setCreate_time(issue.getCreate_time());
			sendbean.setDescription(issue.getDescription());
			sendbean.setIssue_id(issue.getIssue_id());
			sendbean.setQuestion_id(issue.getQuestion_id());
			sendbean.setTitle(issue.getTitle());
			// The sender is the logged-in doctor held in Config.
			sendbean.setDoctor_id(Config.DOC_PERSON.user_id);
			sendbean.setQuestion_array(question);
			
			
			// Runs after sendbean is filled, because sendText serialises it into the message.
			sendText(uid);
			setResult(RESULT_OK);
			finish();
		}
	}

	class tempclass {

	}
}
