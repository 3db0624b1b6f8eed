package com.zalneren.chuanyue.bean;

public class Comment {
	private String commentid;
	private String userid;
	private String nickname;
	private String userlogo;
	private String comment;
	private String createdate;

	public String getCommentid() {
		return commentid;
	}

	public String getUserid() {
		return userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUserlogo() {
		return userlogo;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCreatedate() {
		return createdate;
	}
}
