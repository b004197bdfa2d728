/*
 * Stand-in for the chat SDK's message (com.easemob.chat.EMMessage): type, sender, receiver, chat
 * type, body, time and extension attributes (string, int, boolean), and its JSON form on the
 * chat relay.
 */
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSONObject;

public class EMMessage {

	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	public Direct direct = Direct.SEND;
	private final Type type;
	String msgId;
	String from;
	private String to;
	private ChatType chatType = ChatType.Chat;
	private MessageBody body;
	private long msgTime;
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	// a received message not yet read
	boolean unread;

	EMMessage(Type type) {
		this.type = type;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.msgId = UUID.randomUUID().toString();
		message.from = EMChatManager.getInstance().currentUser();
		message.msgTime = System.currentTimeMillis();
		return message;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public Type getType() {
		return type;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	/**
	 * Package-private in this stub, while the SDK's EMMessage makes getTo public, so code outside
	 * com.easemob.chat cannot read a message's receiver here.
	 */
	String getTo() {
		return to;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	/**
	 * String attributes can be set here but never read back, since this stub has only the int and
	 * boolean getters and nothing like the SDK's getStringAttribute.
	 */
	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public void setAttribute(String key, int value) {
		attributes.put(key, value);
	}

	public void setAttribute(String key, boolean value) {
		attributes.put(key, value);
	}

	/** A value of another type throws ClassCastException. */
	public int getIntAttribute(String key, int defaultValue) {
		Object value = attributes.get(key);
		return value == null ? defaultValue : ((Number) value).intValue();
	}

	public boolean getBooleanAttribute(String key, boolean defaultValue) {
		Object value = attributes.get(key);
		return value == null ? defaultValue : (Boolean) value;
	}

	/** The conversation this message belongs to: the group, else the other party. */
	String conversationId() {
		if (chatType == ChatType.GroupChat || direct == Direct.SEND) {
			return to;
		}
		return from;
	}

	JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put("msgId", msgId);
		json.put("from", from);
		json.put("to", to);
		json.put("chatType", chatType == ChatType.GroupChat ? "groupchat"
				: chatType == ChatType.ChatRoom ? "chatroom" : "chat");
		json.put("type", type.name());
		json.put("body", body == null ? new JSONObject() : body.fields);
		json.put("attributes", new JSONObject(attributes));
		json.put("msgTime", msgTime);
		return json;
	}

	/** A message polled from the relay: received and unread. */
	static EMMessage fromJson(JSONObject json) {
		Type type = Type.valueOf(json.getString("type"));
		EMMessage message = new EMMessage(type);
		message.direct = Direct.RECEIVE;
		message.unread = true;
		message.msgId = json.getString("msgId");
		message.from = json.getString("from");
		message.to = json.getString("to");
		String chatType = json.getString("chatType");
		message.chatType = "groupchat".equals(chatType) ? ChatType.GroupChat
				: "chatroom".equals(chatType) ? ChatType.ChatRoom : ChatType.Chat;
		JSONObject body = json.getJSONObject("body");
		if (body == null) {
			body = new JSONObject();
		}
		message.body = type == Type.TXT ? new TextMessageBody(body.getString("message")) : new MessageBody(body);
		JSONObject attributes = json.getJSONObject("attributes");
		if (attributes != null) {
			message.attributes.putAll(attributes);
		}
		message.msgTime = json.containsKey("msgTime") ? json.getLongValue("msgTime") : System.currentTimeMillis();
		return message;
	}
}
