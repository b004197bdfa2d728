/*
 * Binds each chat conversation to a row of the conversation list. getView reuses rows through
 * ViewHolder and resets the avatar before it loads a logo. It takes the row title from getShowName
 * and caps the unread badge. It then shows either the draft kept in Config.chatTempMsg under the
 * conversation's user name, or the digest and time of the last message. getShowName is static, so
 * it resolves a display name without an adapter instance.
 */
package com.selnono.yisheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;
import com.lidroid.xutils.BitmapUtils;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.enums.MsgSystemFromEnum;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.Date;
import java.util.List;

/**
 * 会话列表：头像、名称、最后一条消息、时间和未读数；未发送的草稿以红字显示
 */
public class ChatAllHistoryAdapter extends ArrayAdapter<EMConversation> {

	private LayoutInflater inflater;
	private int resource;
	private BitmapUtils bitmapUtils;

	public ChatAllHistoryAdapter(Context context, int textViewResourceId, List<EMConversation> objects) {
		super(context, textViewResourceId, objects);
		inflater = LayoutInflater.from(context);
		// The row layout id passed in as textViewResourceId; getView inflates it itself instead of
		// leaving that to ArrayAdapter.
		resource = textViewResourceId;
		bitmapUtils = BitmapHelp.getBitmapUtils();
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_avatar);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_avatar);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EMConversation conversation = getItem(position);
		String username = conversation.getUserName();
		// Reset first because a recycled row would otherwise keep the previous conversation's
		// avatar when this one has no logo.
		holder.avatar.setImageResource(R.drawable.default_avatar);
		holder.name.setText(getShowName(username));
		// Only doc_ and pat_ accounts have a person record; getPersonInfo is asked with type 2 for
		// doc_ and 1 for pat_.
		if (username.startsWith("doc_") || username.startsWith("pat_")) {
			MDGroups md = MDApplication.getInstance().getPersonInfo(CommonUtils.getPersonID(username),
					username.startsWith("doc_") ? 2 : 1);
			// Prefers the doctor's logo, then the client person's; with neither record the logo
			// stays null and the default avatar remains.
			String logo = md == null ? null : (md.docPerson != null ? md.docPerson.logo
					: md.clientPersion != null ? md.clientPersion.logo : null);
			if (!CommonUtils.stringIsNullOrEmpty(logo))
				bitmapUtils.display(holder.avatar, logo);
		}

		int unread = conversation.getUnreadMsgCount();
		if (unread > 0) {
			// For example, 150 unread shows "99+" and 7 shows "7".
			holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
			holder.unread.setVisibility(View.VISIBLE);
		} else {
			holder.unread.setVisibility(View.GONE);
		}

		EMMessage lastMessage = conversation.getLastMessage();
		// A draft wins over the last message. The colour is set in both branches so a recycled row
		// never keeps the draft colour.
		if (Config.chatTempMsg != null && Config.chatTempMsg.containsKey(username)) {
			// 草稿
			holder.message.setText("[草稿]" + Config.chatTempMsg.get(username));
			holder.message.setTextColor(getContext().getResources().getColor(R.color.chattempcolor));
		} else {
			holder.message.setText(lastMessage == null ? "" : CommonUtils.getMessageDigest(lastMessage, getContext()));
			holder.message.setTextColor(getContext().getResources().getColor(R.color.gray_txt));
		}
		// Blank when there is no message or its time is not positive.
		holder.time.setText(lastMessage == null || lastMessage.getMsgTime() <= 0 ? ""
				: DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
		return convertView;
	}

	/**
	 * 会话对方的显示名：同行、患者取通讯录中的姓名，系统账号取固定名称
	 */
	public static String getShowName(String username) {
		// The exact system accounts are checked before any prefix, so a fixed name always wins.
		if (username.equals(MsgSystemFromEnum.XIAOMAI.getIndex())) {
			return "小麦助手";
		} else if (username.equals(MsgSystemFromEnum.MESSAGECENTER.getIndex())) {
			return "消息中心";
		} else if (username.equals(MsgSystemFromEnum.MESSAGEPATENT.getIndex())) {
			return "患者消息";
		} else if (username.equals(MsgSystemFromEnum.TUWENZIXUN.getIndex())) {
			return "图文咨询";
		} else if (username.startsWith("selnono_")) {
			return "系统消息";
		} else if (username.startsWith("doc_") || username.startsWith("pat_")) {
			MDGroups md = MDApplication.getInstance().getPersonInfo(CommonUtils.getPersonID(username),
					username.startsWith("doc_") ? 2 : 1);
			if (md != null && md.docPerson != null)
				return md.docPerson.real_name;
			if (md != null && md.clientPersion != null)
				return md.clientPersion.real_name;
			// Falls back to the raw user name when no person record is cached.
			return username;
		}
		// Anything else is taken as a group id; an unknown or unnamed group shows "会诊群".
		EMGroup group = EMGroupManager.getInstance().getGroup(username);
		return group != null && group.getGroupName() != null ? group.getGroupName() : "会诊群";
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView message;
		TextView time;
		TextView unread;
	}
}
