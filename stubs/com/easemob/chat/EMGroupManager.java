/*
 * Stand-in for the chat SDK's group service: groups live in this process, keyed by the app's
 * group id. An application waits until the group's admin accepts it; a member's messages reach
 * every other member (see EMChatManager.sendMessage).
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.easemob.exceptions.EaseMobException;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();
	private final Map<String, EMGroup> groups = new HashMap<String, EMGroup>();
	private final List<EMGroup> loaded = new ArrayList<EMGroup>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	synchronized EMGroup group(String groupId) {
		EMGroup group = groups.get(groupId);
		if (group == null) {
			group = new EMGroup();
			groups.put(groupId, group);
		}
		return group;
	}

	/** Loads the groups the logged-in account belongs to. */
	public synchronized void loadAllGroups() {
		loaded.clear();
		String me = EMChatManager.getInstance().getCurrentUser();
		for (EMGroup group : groups.values()) {
			if (group.members.contains(me)) {
				loaded.add(group);
			}
		}
	}

	public synchronized List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>(loaded);
	}

	public synchronized void applyJoinToGroup(String groupId, String reason) throws EaseMobException {
		String me = EMChatManager.getInstance().requireUser();
		EMGroup group = group(groupId);
		if (group.members.contains(me)) {
			throw new EaseMobException("already a member of " + groupId);
		}
		group.applications.put(me, reason);
	}

	/** The logged-in account, the group's admin, lets username in. */
	public synchronized void acceptApplication(String username, String groupId) throws EaseMobException {
		String me = EMChatManager.getInstance().requireUser();
		EMGroup group = group(groupId);
		if (group.applications.remove(username) == null) {
			throw new EaseMobException(username + " has not applied to " + groupId);
		}
		group.members.add(me);
		group.members.add(username);
	}
}
