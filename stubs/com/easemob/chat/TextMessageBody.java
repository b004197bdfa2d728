/*
 * Stand-in for the chat SDK's text body (com.easemob.chat.TextMessageBody).
 */
package com.easemob.chat;

import com.alibaba.fastjson.JSONObject;

public class TextMessageBody extends MessageBody {

	public TextMessageBody(String message) {
		super(new JSONObject());
		fields.put("message", message);
	}

	public String getMessage() {
		return fields.getString("message");
	}
}
