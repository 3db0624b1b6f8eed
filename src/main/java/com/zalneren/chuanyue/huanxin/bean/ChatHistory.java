/*
 * Describes one chat contact or group row that ORMLite stores in the ChatHistory table, with
 * userid as the primary key column. The no-argument constructor lets ORMLite build objects from
 * rows, and the five-argument one fills every field at once. All getters return the stored value,
 * except getUserlogo, which adds an image-host prefix.
 */
package com.zalneren.chuanyue.huanxin.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ChatHistory")
public class ChatHistory {
	
	@DatabaseField
	private String userlogo; // 头像
	@DatabaseField
	private String nickname;
	@DatabaseField
	private String phone;
	@DatabaseField(id = true, columnName = "userid")
	private String userid;
	@DatabaseField
	private String isgroup;
	
	/**
	 * ORMLite needs a no-argument constructor to create instances when it reads rows.
	 */
	public ChatHistory() {

	}
	public String getUserlogo() {
		// The stored value is a path, so a stored "/a.png" comes back as the host prefix followed
		// by "/a.png". A null logo stays null rather than becoming the bare prefix.
		return  userlogo != null ? ("http://images.example" + userlogo) : null;
	}

	public void setUserlogo(String userlogo) {
		this.userlogo = userlogo;
	}
	
	public String getIsgroup() {
		return isgroup;
	}

	public void setIsgroup(String isgroup) {
		this.isgroup = isgroup;
	}

		
	public ChatHistory(String userlogo, String nickname, String phone,
			String userid, String isgroup) {
		this.userlogo = userlogo;
		this.nickname = nickname;
		this.phone = phone;
		this.userid = userid;
		this.isgroup = isgroup;
	}


	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	@Override
	public String toString() {
		// This prints the raw stored userlogo, without the prefix that getUserlogo adds.
		return "ChatHistory [userlogo=" + userlogo + ", nickname=" + nickname
				+ ", phone=" + phone + ", userid=" + userid + ", isgroup=" + isgroup
				+ "]";
	}
	
}
