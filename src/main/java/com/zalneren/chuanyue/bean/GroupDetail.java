/*
 * Pairs one Group with an array of its GroupMember entries. It stores and returns the array
 * reference it is given, so a caller that changes the array changes the data this object holds.
 */
package com.zalneren.chuanyue.bean;

import java.util.Arrays;

public class GroupDetail {
	private Group group;
	private GroupMember[] members;

	public GroupDetail() {
	}

	public GroupDetail(Group group, GroupMember[] members) {
		super();
		this.group = group;
		this.members = members;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public GroupMember[] getMembers() {
		return members;
	}

	public void setMembers(GroupMember[] members) {
		this.members = members;
	}

	@Override
	public String toString() {
		// Arrays.toString prints "null" when members is null.
		return "GroupDetail [group=" + group + ", members=" + Arrays.toString(members) + "]";
	}

}
