package com.zalneren.chuanyue.application;

import android.content.Context;

import com.zalneren.chuanyue.common.AppContext;

/**
 * The manifest's application: AppContext sets up the image loader and the cache directories.
 */
public class AppApplication extends AppContext {
	private static AppApplication app;
	public Context context;

	public static AppApplication getApp() {
		return app;
	}

	@Override
	public void onCreate() {
		app = this;
		context = getApplicationContext();
		super.onCreate();
	}
}
