/*
 * Reports whether a network is connected by passing the application context to
 * StringUtil.isNetConnected, for callers that have no Context.
 */
package com.zalneren.chuanyue.utils;

import com.zalneren.chuanyue.application.AppApplication;

public class NetUtil {
	private NetUtil() {
	}

	public static boolean isNetworkConnected() {
		return StringUtil.isNetConnected(AppApplication.getApp());
	}
}
