/*
 * Stand-in for the chat SDK and its cloud, which no registry serves: a small chat service that
 * lives in this process. An account is made by its first login (the backend that would provision
 * accounts and their passwords is not part of it); each account has its conversations, keyed by the other user's name or by the group id. A text
 * message goes to the sender's conversation and, unread, to the receiver's (or to every other
 * member's, for a group).
 */
package com.easemob.chat;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final Map<String, String> nicks = new HashMap<String, String>();
	private final Map<String, Hashtable<String, EMConversation>> store = new HashMap<String, Hashtable<String, EMConversation>>();
	private String currentUser;
	private Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(String user, String pwd, EMCallBack callback) {
		synchronized (this) {
			if (user == null || user.isEmpty()) {
				callback.onError(-1, "no account name");
				return;
			}
			currentUser = user;
			conversations = new Hashtable<String, EMConversation>();
		}
		callback.onSuccess();
	}

	public void logout(EMCallBack callback) {
		synchronized (this) {
			currentUser = null;
			conversations = new Hashtable<String, EMConversation>();
		}
		callback.onSuccess();
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	synchronized String requireUser() throws EaseMobException {
		if (currentUser == null) {
			throw new EaseMobException("not logged in");
		}
		return currentUser;
	}

	/** Loads the logged-in account's conversations. */
	public synchronized void loadAllConversations() {
		if (currentUser != null) {
			conversations = storeOf(currentUser);
		}
	}

	public synchronized boolean updateCurrentUserNick(String nick) {
		if (currentUser == null) {
			return false;
		}
		nicks.put(currentUser, nick);
		return true;
	}

	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	/** The logged-in account's conversation with a user or in a group, made when missing. */
	public synchronized EMConversation getConversation(String username, boolean group) {
		return conversationOf(conversations, username, group);
	}

	public synchronized boolean deleteConversation(String username, boolean group) {
		return conversations.remove(username) != null;
	}

	public void sendMessage(EMMessage message) throws EaseMobException {
		synchronized (EMGroupManager.getInstance()) {
			synchronized (this) {
				String me = requireUser();
				conversationOf(storeOf(me), message.getTo(), message.isGroup()).add(message, false);
				if (!message.isGroup()) {
					conversationOf(storeOf(message.getTo()), me, false).add(message, true);
					return;
				}
				EMGroup group = EMGroupManager.getInstance().group(message.getTo());
				group.members.add(me);
				for (String member : group.members) {
					if (!member.equals(me)) {
						conversationOf(storeOf(member), message.getTo(), true).add(message, true);
					}
				}
			}
		}
	}

	private Hashtable<String, EMConversation> storeOf(String account) {
		Hashtable<String, EMConversation> table = store.get(account);
		if (table == null) {
			table = new Hashtable<String, EMConversation>();
			store.put(account, table);
		}
		return table;
	}

	private static EMConversation conversationOf(Hashtable<String, EMConversation> table, String username,
			boolean group) {
		EMConversation conversation = table.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username, group);
			table.put(username, conversation);
		}
		return conversation;
	}
}
