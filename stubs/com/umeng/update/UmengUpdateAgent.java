/*
 * Stand-in for the update-check service (an outside service, not rebuilt): this build is the
 * newest there is, so every check answers "no update" (status 1) to the listener, after update()
 * has returned.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	public static final int NO_UPDATE = 1;
	private static UmengUpdateListener listener;

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(NO_UPDATE, null);
				}
			}
		});
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}
}
