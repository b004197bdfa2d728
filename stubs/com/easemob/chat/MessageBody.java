/*
 * Stand-in for the chat SDK's message body (com.easemob.chat.MessageBody): the body as the chat
 * relay carries it, {"message"} for text, {"url","fileName","localUrl"} for files, {"action"} for
 * commands.
 */
package com.easemob.chat;

import com.alibaba.fastjson.JSONObject;

public class MessageBody {

	final JSONObject fields;

	MessageBody(JSONObject fields) {
		this.fields = fields;
	}
}
