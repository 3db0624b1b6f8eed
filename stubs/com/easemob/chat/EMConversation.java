/*
 * Stand-in for the chat SDK: the messages one account exchanged with one user or in one group
 * (see EMChatManager).
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String userName;
	private final boolean group;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unread;

	EMConversation(String userName, boolean group) {
		this.userName = userName;
		this.group = group;
	}

	synchronized void add(EMMessage message, boolean received) {
		messages.add(message);
		if (received) {
			unread++;
		}
	}

	/** The other user's account name, or the group id. */
	public String getUserName() {
		return userName;
	}

	public boolean isGroup() {
		return group;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getUnreadMsgCount() {
		return unread;
	}

	public synchronized void resetUnreadMsgCount() {
		unread = 0;
	}
}
