/*
 * Stand-in for the chat SDK's group (com.easemob.chat.EMGroup): a group of the chat relay, known
 * by its id.
 */
package com.easemob.chat;

public class EMGroup extends EMContact {

	private final String groupId;

	EMGroup(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() {
		return groupId;
	}
}
