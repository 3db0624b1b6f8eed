/*
 * Stand-in for the chat SDK (not served by any registry): see chat/EMChatManager. Written for this
 * project from its callers.
 */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String message);
}
