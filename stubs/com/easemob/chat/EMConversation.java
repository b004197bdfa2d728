/*
 * Stand-in for the chat SDK's conversation (com.easemob.chat.EMConversation): the messages with
 * one peer or group, in the order they came, and the count of received ones not yet read.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final String userName;
	boolean group;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadCount;

	public EMConversation(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isGroup() {
		return group;
	}

	/** A message already held (same id) is not added again. */
	public synchronized void addMessage(EMMessage message) {
		for (EMMessage held : messages) {
			if (held.getMsgId().equals(message.getMsgId())) {
				return;
			}
		}
		messages.add(message);
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			group = true;
		}
		if (message.unread) {
			unreadCount++;
		}
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** The message with this id, or null; markAsRead takes it off the unread count. */
	public synchronized EMMessage getMessage(String msgId, boolean markAsRead) {
		for (EMMessage message : messages) {
			if (message.getMsgId().equals(msgId)) {
				if (markAsRead && message.unread) {
					message.unread = false;
					unreadCount--;
				}
				return message;
			}
		}
		return null;
	}

	public synchronized int getUnreadMsgCount() {
		return unreadCount;
	}

	public synchronized void resetUnreadMsgCount() {
		for (EMMessage message : messages) {
			message.unread = false;
		}
		unreadCount = 0;
	}

	public void resetUnsetMsgCount() {
		resetUnreadMsgCount();
	}
}
