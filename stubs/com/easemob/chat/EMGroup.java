/*
 * Stand-in for the chat SDK: a chat group, its members and its waiting applications (see
 * EMGroupManager).
 */
package com.easemob.chat;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class EMGroup {
	final Set<String> members = new LinkedHashSet<String>();
	final Map<String, String> applications = new LinkedHashMap<String, String>();
}
