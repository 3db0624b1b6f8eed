/*
 * Sets up the application when the process starts. The default SharedPreferences are loaded first.
 * A cache root is then chosen on external storage or, failing that, internal storage, and file and
 * image subfolders are created under it. Finally the shared ImageLoader is configured to use the
 * image folder as its disk cache. The static cache paths are null until onCreate runs. Each
 * preference getter reads SharedPreferences again on every call, and each setter commits at once.
 */
package com.zalneren.chuanyue.common;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public class AppContext extends Application {
	/** 所有缓存文件目录 */
	public static String CACHE_DIR;
	/**
	 * Set to CACHE_DIR + "/pic" in initCacheDir, so it only becomes valid once that method has
	 * run.
	 */
	public static String CACHE_DIR_IMAGE;
	public static String CACHE_DIR_FILE;

	private static final String TAG = "AppContext";

	/**
	 * Assigned first in onCreate. Every preference accessor below reads it, so none of them can be
	 * used before onCreate.
	 */
	private SharedPreferences sysInitSharedPreferences;// 加载配置文件
	private boolean auto_login;/* 自动登陆 */
	private boolean alert_sounds;/* 声音提示 */
	private boolean img_invisible;/* 是否需要下载默认图片 */

	@Override
	public void onCreate() {
		super.onCreate();
		sysInitSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// The order matters: initImageLoader reads CACHE_DIR_IMAGE, and if it ran first, new
		// File(null) would throw a NullPointerException.
		initCacheDir();
		// 初始化ImageLoader
		this.initImageLoader();
	}

	/**
	 * 初始化缓存目录
	 */
	private void initCacheDir() {
		// External cache is used when storage is mounted or is built in and the system gives its
		// directory. Otherwise the internal cache directory is used.
		if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) && getExternalCacheDir() != null) {
			/*
			 * 通过getExternalCacheDir()获取缓存路径可以在SDCard/Android/data/你的应用包名/cache/目录下，
			 * 当你的应用被卸载后，该目录自动清空，如果想手动清除可以通过在设置中“清除缓存”或“清除数据”功能
			 */
			CACHE_DIR = getExternalCacheDir().getPath();
		} else {
			// Internal fallback, used when the external cache directory is unavailable or
			// getExternalCacheDir returns null.
			CACHE_DIR = this.getCacheDir().getPath();
		}
		// For example, if CACHE_DIR is X, the image folder is X/pic and the file folder is X/tmp.
		CACHE_DIR_IMAGE = CACHE_DIR + "/pic";
		CACHE_DIR_FILE = CACHE_DIR + "/tmp";

		// Each directory is checked on its own. A failed mkdirs is only logged and never thrown,
		// so later writes into a missing folder fail at that point. mkdirs also creates missing
		// parent folders.
		File file_cache = new File(CACHE_DIR);
		if (file_cache.exists()) {
			LogHelper.d(TAG, "SD卡缓存目录:" + "已存在!");
		} else {
			if (file_cache.mkdirs()) {
				LogHelper.d(TAG, "SD卡缓存目录:" + file_cache.getAbsolutePath() + "已创建!");
			} else {
				LogHelper.d(TAG, "SD卡缓存目录:" + "创建失败!");
			}
		}
		
		File file_cache_file = new File(CACHE_DIR_FILE);
		if (file_cache_file.exists()) {
			System.out.println("SD卡文件缓存目录:" + "已存在!");
		} else {
			if (file_cache_file.mkdirs()) {
				LogHelper.d(TAG, "SD卡文件缓存目录:" + file_cache_file.getAbsolutePath() + "已创建!");
			} else {
				LogHelper.d(TAG, "SD卡文件缓存目录:" + "创建失败!");
			}
		}

		File file_cache_iamge = new File(CACHE_DIR_IMAGE);
		if (file_cache_iamge.exists()) {
			System.out.println("SD卡图片缓存目录:" + "已存在!");
		} else {
			if (file_cache_iamge.mkdirs()) {
				LogHelper.d(TAG, "SD卡图片缓存目录:" + file_cache_iamge.getAbsolutePath() + "已创建!");
			} else {
				LogHelper.d(TAG, "SD卡图片缓存目录:" + "创建失败!");
			}
		}
	}


	/** 初始化ImageLoader */
	private void initImageLoader() {
		// Uses 3 loading threads below normal priority, processed first in, first out. The memory
		// cache is an LRU of 2 * 1024 * 1024 = 2,097,152 bytes.
		// denyCacheImageMultipleSizesInMemory keeps only one decoded size per image in memory. On
		// disk, each file is named by the MD5 hash of its URL, inside CACHE_DIR_IMAGE.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024) // 内存缓存
				.memoryCacheSizePercentage(13)
				// 按比例设置内存缓存
				.diskCache(new UnlimitedDiscCache(new File(CACHE_DIR_IMAGE)))// 自定义SD卡缓存目录
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.writeDebugLogs() // 打印调试日志
				.build();
		// ImageLoader is a process-wide singleton, so image loads elsewhere in the app depend on
		// this init having run.
		ImageLoader.getInstance().init(config);
	}

	/** 获取配置 */
	public SharedPreferences getSysInitSharedPreferences() {
		return sysInitSharedPreferences;
	}

	/**
	 * Reads "pref_key_auto_login" again on each call, with false when unset, so the field always
	 * holds the latest stored value.
	 */
	public boolean isAuto_login() {
		auto_login = sysInitSharedPreferences.getBoolean("pref_key_auto_login", false);
		return auto_login;
	}

	public void setAuto_login(boolean auto_login) {
		this.auto_login = auto_login;
		// commit() writes to disk synchronously on the calling thread. Its boolean result is
		// ignored.
		sysInitSharedPreferences.edit().putBoolean("pref_key_auto_login", this.auto_login).commit();
	}

	public boolean isAlert_sounds() {
		// When the key has never been written, alert sounds default to true.
		alert_sounds = sysInitSharedPreferences.getBoolean("pref_key_alert_sounds", true);
		return alert_sounds;
	}

	public void setAlert_sounds(boolean alert_sounds) {
		this.alert_sounds = alert_sounds;
		sysInitSharedPreferences.edit().putBoolean("pref_key_alert_sounds", this.alert_sounds).commit();
	}

	public boolean isImg_invisible() {
		// Backed by the key "pref_key_download_img", with false as the default.
		img_invisible = sysInitSharedPreferences.getBoolean("pref_key_download_img", false);
		return img_invisible;
	}

	public void setImg_invisible(boolean img_invisible) {
		this.img_invisible = img_invisible;
		sysInitSharedPreferences.edit().putBoolean("pref_key_download_img", this.img_invisible).commit();
	}

}
