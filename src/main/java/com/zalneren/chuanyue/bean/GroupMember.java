package com.zalneren.chuanyue.bean;

public class GroupMember {
	private String userlogo;

	/**
	 * The server sends a relative path; the member avatars are loaded from it directly.
	 */
	public String getUserlogo() {
		if (userlogo != null) {
			return "http://chuanyue.example" + userlogo;
		}
		return userlogo;
	}
}
