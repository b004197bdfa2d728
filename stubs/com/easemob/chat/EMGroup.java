/*
 * Stand-in for the chat SDK's group (com.easemob.chat.EMGroup): a group of the chat relay, known
 * by its id, with the name it was created under.
 */
package com.easemob.chat;

public class EMGroup extends EMContact {

	private final String groupId;
	private final String groupName;

	EMGroup(String groupId, String groupName) {
		this.groupId = groupId;
		this.groupName = groupName;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}
}
