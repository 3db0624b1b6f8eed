/*
 * Small static helpers for network state, the app's version name and the screen size in pixels.
 * The width and height getters each fill a fresh DisplayMetrics from the activity's default
 * display.
 */
package com.zalneren.chuanyue.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

public class Utils {
	private Utils() {
	}

	public static boolean isNetConnected(Context context) {
		// Same check as NetUtil, but with the caller's context instead of the application's.
		return StringUtil.isNetConnected(context);
	}

	/**
	 * The versionName of the manifest, or "" when the package cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string rather than null, so callers can display the result without a check.
			return "";
		}
	}

	public static int getWidthOfScreen(Activity activity) {
		return metrics(activity).widthPixels;
	}

	public static int getHeighOfScreen(Activity activity) {
		return metrics(activity).heightPixels;
	}

	private static DisplayMetrics metrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
}
