/*
 * Stand-in for the chat SDK's group manager (com.easemob.chat.EMGroupManager): the logged-in
 * user's groups, created on and listed from the stand-in server's chat relay (/relay/group/create,
 * /relay/group/list). Both calls block: run them off the main thread.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.exceptions.EaseMobException;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	private final List<EMGroup> groups = new ArrayList<EMGroup>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public EMGroup createPrivateGroup(String groupName, String desc, String[] members, boolean allowInvites)
			throws EaseMobException {
		String owner = loggedInUser();
		JSONObject body = new JSONObject();
		body.put("owner", owner);
		body.put("name", groupName);
		body.put("desc", desc);
		body.put("members", new JSONArray(new ArrayList<Object>(Arrays.asList(members))));
		JSONObject response = (JSONObject) RelayClient.post("/relay/group/create", body);
		EMGroup group = new EMGroup(response.getString("groupId"), groupName);
		synchronized (groups) {
			groups.add(group);
		}
		return group;
	}

	public List<EMGroup> getAllGroups() {
		synchronized (groups) {
			return new ArrayList<EMGroup>(groups);
		}
	}

	/** The group with this id, or null when the user is in no such group. */
	public EMGroup getGroup(String groupId) {
		synchronized (groups) {
			for (EMGroup group : groups) {
				if (group.getGroupId().equals(groupId)) {
					return group;
				}
			}
		}
		return null;
	}

	/** Replaces the known groups with the relay's list for the logged-in user. */
	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		JSONArray list = (JSONArray) RelayClient.get("/relay/group/list?user=" + RelayClient.encode(loggedInUser()));
		List<EMGroup> fresh = new ArrayList<EMGroup>();
		for (int i = 0; list != null && i < list.size(); i++) {
			fresh.add(new EMGroup(list.getJSONObject(i).getString("groupId"), list.getJSONObject(i).getString("name")));
		}
		synchronized (groups) {
			groups.clear();
			groups.addAll(fresh);
		}
		return getAllGroups();
	}

	void clear() {
		synchronized (groups) {
			groups.clear();
		}
	}

	private String loggedInUser() throws EaseMobException {
		String user = EMChatManager.getInstance().currentUser();
		if (user == null) {
			throw new EaseMobException(-1, "not logged in");
		}
		return user;
	}
}
