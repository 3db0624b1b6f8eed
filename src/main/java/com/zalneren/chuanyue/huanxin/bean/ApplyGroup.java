package com.zalneren.chuanyue.huanxin.bean;

/**
 * A waiting request to join one of my groups.
 */
public class ApplyGroup {
	private String applyid;
	private String userid;
	private String groupid;
	private String nickname;
	private String groupname;
	private String createdate;
	private String remark;
	private String userlogo;

	public String getApplyid() {
		return applyid;
	}

	public String getUserid() {
		return userid;
	}

	public String getGroupid() {
		return groupid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getGroupname() {
		return groupname;
	}

	public String getCreatedate() {
		return createdate;
	}

	public String getRemark() {
		return remark;
	}

	/**
	 * The server sends a relative path; the list loads the avatar from this URL.
	 */
	public String getUserlogo() {
		if (userlogo != null) {
			return "http://chuanyue.example" + userlogo;
		}
		return userlogo;
	}
}
