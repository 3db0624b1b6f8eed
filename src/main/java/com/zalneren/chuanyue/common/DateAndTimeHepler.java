/*
 * Formats dates in a fixed pattern and turns a Unix timestamp in seconds into a relative,
 * localized phrase built from string resources.
 */
package com.zalneren.chuanyue.common;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zalneren.chuanyue.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期和时间帮助类
 */
@SuppressLint("SimpleDateFormat")
public class DateAndTimeHepler {

	public static final String DATE_TIME_FULL_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static final String TIME_PATTERN = "HH:mm";

	private DateAndTimeHepler() {
	}

	/**
	 * 用于解析时间的方法
	 */
	public static String format(Date date) {
		// A new SimpleDateFormat is created on each call because instances are not thread-safe. It
		// uses the device's default time zone.
		SimpleDateFormat df = new SimpleDateFormat(DATE_TIME_FULL_PATTERN);
		return df.format(date);
	}

	/**
	 * 获取友好的时间
	 * 
	 * <ul>
	 * <li>如果不到一小时，显示多少分钟前</li>
	 * <li>如果不到一天，显示多少小时前</li>
	 * <li>如果是昨天，显示昨天+时间点</li>
	 * <li>如果是前天，显示前天+时间点</li>
	 * <li>如果是3天前，显示多少天前</li>
	 * <li>如果是1个月前，显示多少月前</li>
	 * <li>如果超过1年以前，显示多少年前</li>
	 * </ul>
	 */
	public static String friendly_time(Context ctx, long times) {
		// times is in seconds. ct is the elapsed seconds, cast to int. Example: ct = 5400 falls
		// into the hour branch and gives 5400 / 3600 = 1 hour. Any ct below 60, including a future
		// time, shows 1 minute because of Math.max.
		int ct = (int) (System.currentTimeMillis() / 1000 - times);
		String string;
		if (ct < 3600) {// 1小时内
			string = ctx.getString(R.string.minutes_before,
					Math.max(ct / 60, 1));
		} else if (ct >= 3600 && ct < 86400) {// 大于1小时，小于1天
			string = ctx.getString(R.string.hours_before, ct / 3600);
		} else if (ct >= 86400 && ct < 86400 * 2) {// 昨天
			// "Yesterday" means 24 to 48 hours elapsed, not the previous calendar day. The time of
			// day is formatted from times * 1000L as HH:mm.
			string = ctx.getString(R.string.yesterday,
					new SimpleDateFormat(TIME_PATTERN).format(new Date(times * 1000L)));
		} else if (ct >= 86400 * 2 && ct < 86400 * 3) {// 前天
			string = ctx.getString(R.string.day_before_yesterday,
					new SimpleDateFormat(TIME_PATTERN).format(new Date(times * 1000L)));
		} else if (ct >= 86400 * 3 && ct < 86400 * 30) {// 大于3天，小于30天
			string = ctx.getString(R.string.days_before, ct / 86400);
		} else if (ct >= 86400 * 30 && ct < 86400 * 360) {// 大于1个月，小于1年
			// A month is counted as 30 days, and the year branch starts at 360 days. Example: 400
			// days gives 400 / 30 = 13, then 13 / 12 = 1 year.
			string = ctx.getString(R.string.months_before, ct / 86400 / 30);
		} else {// 大于1年
			string = ctx.getString(R.string.years_before, ct / 86400 / 30 / 12);
		}
		return string;
	}
}
