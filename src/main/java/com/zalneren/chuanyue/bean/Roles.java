package com.zalneren.chuanyue.bean;

public class Roles {
	private Role[] role;

	public Role[] getRole() {
		return role;
	}
}
