/*
 * Holds string keys used as special list-item usernames and as a message attribute name.
 */
package com.zalneren.chuanyue.huanxin.util;

public class Constant {
	/**新好友 请求*/
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	/**群聊 信息*/
	public static final String GROUP_USERNAME = "item_groups";

	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call"; 


}
