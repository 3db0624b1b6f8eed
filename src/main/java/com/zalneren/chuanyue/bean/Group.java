/*
 * Maps one row of the ORMLite table cy_group onto a plain object in which every column, counts and
 * flags included, is held as a String. groupid is the primary key. All other fields use ORMLite's
 * default column names. Two getters, getGrouplogo and getUserlogo, add a host prefix to the stored
 * relative paths. The setters and toString use the raw stored values. ORMLite builds instances
 * through the no-argument constructor and then fills the annotated fields.
 */
package com.zalneren.chuanyue.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "cy_group")
public class Group {
	/**
	 * id = true makes groupid the primary key, so ORMLite looks rows up and updates them by this
	 * value. The explicit columnName keeps the column named groupid.
	 */
	@DatabaseField(id = true, columnName="groupid")
	private String groupid;
	@DatabaseField
	private String groupname;
	@DatabaseField
	private String groupno;
	@DatabaseField
	private String grouplogo;
	@DatabaseField
	private String introduction;
	@DatabaseField
	private String entryterm;
	@DatabaseField
	private String grouplevel;
	@DatabaseField
	private String levelname;
	/**
	 * maxcount and membercount are stored as text, so callers must parse them before comparing or
	 * doing arithmetic. Nothing here checks that they are numeric.
	 */
	@DatabaseField
	private String maxcount;
	@DatabaseField
	private String membercount;
	@DatabaseField
	private String isvip;
	@DatabaseField
	private String istuijian;
	@DatabaseField
	private String adminuserid;
	@DatabaseField
	private String nickname;
	@DatabaseField
	private String userlogo;
	@DatabaseField
	private String createdate;
	@DatabaseField
	private String ismember;

	/**
	 * ORMLite needs a no-argument constructor to create instances when it reads rows.
	 */
	public Group() {
	}

	/**
	 * Every parameter is a String, so swapping two arguments still compiles. Callers must follow
	 * this exact order. levelname is not among the parameters, so it stays null until setLevelname
	 * is called.
	 */
	public Group(String groupid, String groupname, String groupno, String grouplogo, String introduction, String entryterm,
			String grouplevel, String maxcount, String membercount, String isvip, String istuijian, String adminuserid, String nickname,
			String userlogo, String createdate, String ismember) {
		super();
		this.groupid = groupid;
		this.groupname = groupname;
		this.groupno = groupno;
		this.grouplogo = grouplogo;
		this.introduction = introduction;
		this.entryterm = entryterm;
		this.grouplevel = grouplevel;
		this.maxcount = maxcount;
		this.membercount = membercount;
		this.isvip = isvip;
		this.istuijian = istuijian;
		this.adminuserid = adminuserid;
		this.nickname = nickname;
		this.userlogo = userlogo;
		this.createdate = createdate;
		this.ismember = ismember;
	}

	public String getIsmember() {
		return ismember;
	}

	public void setIsmember(String ismember) {
		this.ismember = ismember;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getGroupno() {
		return groupno;
	}

	public void setGroupno(String groupno) {
		this.groupno = groupno;
	}

	public String getGrouplogo() {
		if (grouplogo != null) {
			return "http://chuanyue.example" + this.grouplogo;
		}
		return grouplogo;
	}

	public void setGrouplogo(String grouplogo) {
		this.grouplogo = grouplogo;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getEntryterm() {
		return entryterm;
	}

	public void setEntryterm(String entryterm) {
		this.entryterm = entryterm;
	}

	public String getGrouplevel() {
		return grouplevel;
	}

	public void setGrouplevel(String grouplevel) {
		this.grouplevel = grouplevel;
	}

	public String getLevelname() {
		return levelname;
	}

	public void setLevelname(String levelname) {
		this.levelname = levelname;
	}

	public String getMaxcount() {
		return maxcount;
	}

	public void setMaxcount(String maxcount) {
		this.maxcount = maxcount;
	}

	public String getMembercount() {
		return membercount;
	}

	public void setMembercount(String membercount) {
		this.membercount = membercount;
	}

	public String getIsvip() {
		return isvip;
	}

	public void setIsvip(String isvip) {
		this.isvip = isvip;
	}

	public String getIstuijian() {
		return istuijian;
	}

	public void setIstuijian(String istuijian) {
		this.istuijian = istuijian;
	}

	public String getAdminuserid() {
		return adminuserid;
	}

	public void setAdminuserid(String adminuserid) {
		this.adminuserid = adminuserid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Works like getGrouplogo: a non-null stored path gets the same host prefix, and null is
	 * returned unchanged. The setter stores whatever it is given.
	 */
	public String getUserlogo() {
		if (userlogo != null) {
			return "http://chuanyue.example" + this.userlogo;
		}
		return userlogo;
	}

	public void setUserlogo(String userlogo) {
		this.userlogo = userlogo;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	@Override
	public String toString() {
		// Prints the raw grouplogo and userlogo fields, not the prefixed URLs that the getters
		// return.
		return "Group [groupid=" + groupid + ", groupname=" + groupname + ", groupno=" + groupno + ", grouplogo=" + grouplogo
				+ ", introduction=" + introduction + ", entryterm=" + entryterm + ", grouplevel=" + grouplevel + ", maxcount=" + maxcount
				+ ", membercount=" + membercount + ", isvip=" + isvip + ", istuijian=" + istuijian + ", adminuserid=" + adminuserid
				+ ", nickname=" + nickname + ", userlogo=" + userlogo + ", createdate=" + createdate + ", ismember=" + ismember + "]";
	}

}
