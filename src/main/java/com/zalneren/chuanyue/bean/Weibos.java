/*
 * Wraps an array of Weibo. It stores and returns the same array reference, and toString prints it
 * through Arrays.toString.
 */
package com.zalneren.chuanyue.bean;

import java.util.Arrays;

public class Weibos {
	private Weibo[] weibo;

	public Weibo[] getWeibo() {
		return weibo;
	}

	public void setWeibo(Weibo[] weibo) {
		this.weibo = weibo;
	}

	@Override
	public String toString() {
		return "Weibos [weibo=" + Arrays.toString(weibo) + "]";
	}

}
