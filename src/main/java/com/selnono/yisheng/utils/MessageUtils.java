package com.selnono.yisheng.utils;

import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.enums.MsgExtarTypeEnum;
import com.selnono.yisheng.enums.MsgSystemFromEnum;
import com.selnono.yisheng.ui.chat.ChatActivity;

/**
 * Chat helpers shared by several screens.
 */
public class MessageUtils {

	/**
	 * A message that the open screen does not show raises the red point of its system sender:
	 * follow-up consults, the 小麦 assistant, patient reports, first patient questions. Messages
	 * from other senders keep their count in their chat conversation.
	 */
	public static void getUnReadPointMessage(String from) {
		PreferenceUtils pu = PreferenceUtils.getInstance(MDApplication.applicationContext);
		if (MsgSystemFromEnum.SUIFANGZIXUN.getIndex().equals(from)) {
			pu.setConsultSize(pu.getConsultSize() + 1);
		} else if (MsgSystemFromEnum.XIAOMAI.getIndex().equals(from)) {
			pu.setXiaoMaiCount(pu.getXiaoMaiCout() + 1);
		} else if (MsgSystemFromEnum.MESSAGEPATENT.getIndex().equals(from)) {
			pu.setReportSize(pu.getReportSize() + 1);
		} else if (MsgSystemFromEnum.PATQUESTION.getIndex().equals(from)) {
			pu.setHelpSize(pu.getHlepSize() + 1);
		}
	}

	public static void openChatActivity(Context context, String userId) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("userId", userId);
		context.startActivity(intent);
	}

	/**
	 * Opens the chat with the 小麦 assistant: the doctor's own xiaomai_id, else the shared
	 * account. Opening it clears the assistant's red point.
	 */
	public static void sendXiaoMaiMessage(Context context) {
		PreferenceUtils.getInstance(context).setXiaoMaiCount(0);
		Intent intent = new Intent(context, ChatActivity.class);
		if (Config.DOC_PERSON != null && !CommonUtils.stringIsNullOrEmpty(Config.DOC_PERSON.xiaomai_id)) {
			intent.putExtra("userId", Config.DOC_PERSON.xiaomai_id);
		} else {
			intent.putExtra("userId", MsgSystemFromEnum.XIAOMAI.getIndex());
		}
		intent.putExtra("userName", "小麦助手");
		context.startActivity(intent);
	}

	/**
	 * Tells the doctor who sent referral application apply_id the answer (condition 2 accepted,
	 * 3 refused with reason) in a chat message to "doc_" + doc_id.
	 */
	public static void sendReferralMsg(int doc_id, int apply_id, String pat_name, String pat_logo,
			String contents, int condition, String reason) {
		String text;
		if (condition == 2) {
			text = "我已接受您的转诊申请";
		} else if (condition == 3) {
			text = "我已拒绝您的转诊申请";
			if (!CommonUtils.stringIsNullOrEmpty(reason)) {
				text += "，原因：" + reason;
			}
		} else {
			text = "转诊申请";
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setAttribute("mddoc_type", MsgExtarTypeEnum.REFERRALAPPLY.getIndex());
		message.setAttribute("refer_apply_id", apply_id);
		message.setAttribute("condition", condition);
		message.setAttribute("user_name", pat_name == null ? "" : pat_name);
		message.setAttribute("user_logo", pat_logo == null ? "" : pat_logo);
		message.setAttribute("contents", contents == null ? "" : contents);
		message.setAttribute("refusal_reason", reason == null ? "" : reason);
		message.addBody(new TextMessageBody(text + "（患者：" + (pat_name == null ? "" : pat_name) + "）"));
		message.setChatType(EMMessage.ChatType.Chat);
		message.setReceipt("doc_" + doc_id);
		EMConversation conversation = EMChatManager.getInstance().getConversation("doc_" + doc_id);
		conversation.addMessage(message);
		EMChatManager.getInstance().sendMessage(message, null);
	}
}
