package com.zalneren.chuanyue.bean;

import android.content.Context;

import com.zalneren.chuanyue.common.Consts;
import com.zalneren.chuanyue.utils.SharedPreferenceUtil;

public class User {
	private String session_id;
	private String email;
	private String nickname;
	private String gender;
	private String sign;
	private String weibocount;
	private String groupcount;
	private String logo_small;
	private String age;
	private String userlevel;

	public String getSession_id() {
		return session_id;
	}

	public String getEmail() {
		return email;
	}

	public String getNickname() {
		return nickname;
	}

	public String getGender() {
		return gender;
	}

	public String getSign() {
		return sign;
	}

	public String getWeibocount() {
		return weibocount;
	}

	public String getGroupcount() {
		return groupcount;
	}

	public String getlogo_small() {
		return logo_small;
	}

	/**
	 * Stores this user as the logged-in one, in the preferences every screen reads.
	 */
	public void setUserToSp(Context context) {
		SharedPreferenceUtil sp = new SharedPreferenceUtil(context, Consts.SPFILE);
		sp.setSession_id(session_id);
		sp.setUsername(nickname);
		sp.setUseremail(email);
		sp.setUsergender(gender);
		sp.setSign(sign);
		sp.setUserlogo(logo_small);
		sp.setWeibocount(weibocount);
		sp.setGroupcount(groupcount);
		sp.setUserlevel(userlevel);
		sp.setBirthday(age);
	}

	@Override
	public String toString() {
		return "User [session_id=" + session_id + ", email=" + email + ", nickname=" + nickname + "]";
	}
}
