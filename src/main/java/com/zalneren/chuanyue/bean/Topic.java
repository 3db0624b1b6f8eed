/*
 * Holds one topic's fields, all as Strings. It is not an ORMLite entity and carries no mapping
 * annotations.
 */
package com.zalneren.chuanyue.bean;

public class Topic {
	private String topicid;
	private String topic;
	private String topiclogo;
	private String weibocount;
	private String addtime;
	private String rolecount;

	/**
	 * The argument order differs from the field order: topiclogo comes last, after addtime.
	 * rolecount is not a parameter and stays null until setRolecount is called.
	 */
	public Topic(String topicid, String topic, String weibocount, String addtime, String topiclogo) {
		super();
		this.topicid = topicid;
		this.topic = topic;
		this.topiclogo = topiclogo;
		this.weibocount = weibocount;
		this.addtime = addtime;
	}

	public Topic() {
	}

	public String getTopicid() {
		return topicid;
	}

	public void setTopicid(String topicid) {
		this.topicid = topicid;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getTopiclogo() {
		return topiclogo;
	}

	public void setTopiclogo(String topiclogo) {
		this.topiclogo = topiclogo;
	}

	public String getWeibocount() {
		return weibocount;
	}

	public void setWeibocount(String weibocount) {
		this.weibocount = weibocount;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public String getRolecount() {
		return rolecount;
	}

	public void setRolecount(String rolecount) {
		this.rolecount = rolecount;
	}

	@Override
	public String toString() {
		// Leaves out topiclogo and rolecount, so these two values never show in log output.
		return "Topic [topicid=" + topicid + ", topic=" + topic + ", weibocount=" + weibocount + ", addtime=" + addtime + "]";
	}

}
