/*
 * Stand-in for the chat SDK: a text message of the in-process chat service (see EMChatManager).
 */
package com.easemob.chat;

public class EMMessage {
	private final String from;
	private final String to;
	private final boolean group;
	private final String text;
	private final long msgTime;

	EMMessage(String from, String to, boolean group, String text) {
		this.from = from;
		this.to = to;
		this.group = group;
		this.text = text;
		this.msgTime = System.currentTimeMillis();
	}

	/**
	 * A text message from the logged-in account to a user, or to a group when group is true.
	 */
	public static EMMessage createTxtSendMessage(String text, String to, boolean group) {
		return new EMMessage(EMChatManager.getInstance().getCurrentUser(), to, group, text);
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public boolean isGroup() {
		return group;
	}

	public String getText() {
		return text;
	}

	/** Milliseconds since the epoch, when the message was made. */
	public long getMsgTime() {
		return msgTime;
	}
}
