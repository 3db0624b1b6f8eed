package com.zalneren.chuanyue.common;

import android.util.Log;

public class LogHelper {
	private LogHelper() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
