/*
 * Colours the status bar and switches the contrast of its text, each step guarded by the platform
 * version. A colour is applied only after setStatusBarTintEnabled(true) and on API 21 or later.
 * Calls made earlier are ignored, not replayed.
 */
package com.zalneren.chuanyue.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Colours the status bar of an activity.
 */
public class SystemBarTintManager {
	private final Window window;
	private boolean enabled;

	public SystemBarTintManager(Activity activity) {
		window = activity.getWindow();
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setStatusBarTintResource(int colorRes) {
		if (enabled && Build.VERSION.SDK_INT >= 21) {
			window.setStatusBarColor(window.getContext().getResources().getColor(colorRes));
		}
	}

	/**
	 * Dark status bar text on a light bar when dark is true.
	 */
	public void setStatusBarDarkMode(boolean dark, Activity activity) {
		if (Build.VERSION.SDK_INT >= 23) {
			View decor = activity.getWindow().getDecorView();
			int flags = decor.getSystemUiVisibility();
			// Sets or clears only the light-status-bar bit and keeps the other visibility flags.
			// Below API 23 nothing changes.
			flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			decor.setSystemUiVisibility(flags);
		}
	}
}
