package com.zalneren.chuanyue.bean;

/**
 * The reply envelope of every server call: code 1 is success, detail is the text shown to the user.
 */
public class CyResponse<T> {
	private int code;
	private String detail;
	private T data;

	public int getCode() {
		return code;
	}

	public String getDetail() {
		return detail;
	}

	public T getData() {
		return data;
	}
}
