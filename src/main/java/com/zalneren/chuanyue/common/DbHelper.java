/*
 * Opens the SQLite database qiujy.db at version 1. onCreate and onUpgrade only log and create no
 * tables.
 */
package com.zalneren.chuanyue.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
	private static final String TAG = "DbHelper";

	public static final String DB_NAME = "qiujy.db";
	/**
	 * Raising this value makes onUpgrade run on existing installs. That method currently only
	 * logs, so any schema change would have to be added there.
	 */
	public static final int DB_VERSION = 1;

	public DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogHelper.d(TAG, "数据库版本号：" + DB_VERSION + "[执行onCreate]");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogHelper.d(TAG, "数据库原版本号：" + oldVersion + "，新版本号：" + newVersion + "[执行onUpgrade()]");
	}
	
	/**
	 * Closes only when db is non-null and open, so calling it twice or with null does nothing
	 * harmful.
	 */
	public void close(SQLiteDatabase db) {
		if(db != null && db.isOpen()) {
			db.close();
		}
	}

}
