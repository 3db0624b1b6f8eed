package com.zalneren.chuanyue.bean;

import java.io.Serializable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A post. It travels between screens as an intent extra and can be cached in the weibo table.
 */
@DatabaseTable(tableName = "weibo")
public class Weibo implements Serializable {
	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true, columnName = "weiboid")
	private String weiboid;
	@DatabaseField
	private String userid;
	@DatabaseField
	private String userlogo;
	@DatabaseField
	private String nickname;
	@DatabaseField
	private String weibo;
	@DatabaseField
	private String viewcount;
	@DatabaseField
	private String createdate;
	@DatabaseField
	private String islike;
	@DatabaseField
	private String dislike;
	@DatabaseField
	private String iscollect;
	@DatabaseField
	private String likecount;
	@DatabaseField
	private String commentcount;
	@DatabaseField
	private String img1;
	@DatabaseField
	private String img1_x;
	@DatabaseField
	private String img1_y;

	public Weibo() {
	}

	public String getWeiboid() {
		return weiboid;
	}

	public String getUserid() {
		return userid;
	}

	/**
	 * The server sends a relative path; an empty one comes back as the bare host.
	 */
	public String getUserlogo() {
		if (userlogo != null) {
			return "http://media.example" + userlogo;
		}
		return userlogo;
	}

	public String getNickname() {
		return nickname;
	}

	public String getWeibo() {
		return weibo;
	}

	public String getViewcount() {
		return viewcount;
	}

	public String getCreatedate() {
		return createdate;
	}

	public String getIslike() {
		return islike;
	}

	public void setIslike(String islike) {
		this.islike = islike;
	}

	public String getDislike() {
		return dislike;
	}

	public void setDislike(String dislike) {
		this.dislike = dislike;
	}

	public String getIscollect() {
		return iscollect;
	}

	public String getLikecount() {
		return likecount;
	}

	public void setLikecount(String likecount) {
		this.likecount = likecount;
	}

	public String getCommentcount() {
		return commentcount;
	}

	public void setCommentcount(String commentcount) {
		this.commentcount = commentcount;
	}

	public String getImg1() {
		return img1;
	}

	public String getImg1_x() {
		return img1_x;
	}

	public String getImg1_y() {
		return img1_y;
	}
}
