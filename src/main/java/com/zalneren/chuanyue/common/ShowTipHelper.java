package com.zalneren.chuanyue.common;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zalneren.chuanyue.application.AppApplication;

/**
 * Shows a short toast from any thread, on the main thread.
 */
public class ShowTipHelper {
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private ShowTipHelper() {
	}

	public static void show(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AppApplication.getApp().context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
