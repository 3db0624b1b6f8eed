/*
 * Wraps an array of Topic, which is read and written through getTopic and setTopic even though the
 * field is named topics.
 */
package com.zalneren.chuanyue.bean;

import java.util.Arrays;

public class Topics {
	private Topic[] topics;

	public Topic[] getTopic() {
		return topics;
	}

	public void setTopic(Topic[] topic) {
		this.topics = topic;
	}

	@Override
	public String toString() {
		return "Topics [topic=" + Arrays.toString(topics) + "]";
	}

}
