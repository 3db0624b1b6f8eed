/*
 * Holds app-wide constants: the package name, which doubles as the SharedPreferences file name, a
 * fixed HTTP key, and an external storage base folder ending in "/".
 */
package com.zalneren.chuanyue.common;

import android.os.Environment;

public class Consts {
	public final static String PAGENAME = "com.zalneren.chuanyue";
	public final static String CLS = "cls";
	public final static String SPFILE = PAGENAME;
	public final static String HTTP_KEY = "123456";
	
	
	/**
	 * Evaluated once when the class loads, from the external storage root at that moment.
	 */
	public final static String LOCATIONCACHEBASEPATH = Environment.getExternalStorageDirectory() + "/" + "chuanyue" + "/";

}
