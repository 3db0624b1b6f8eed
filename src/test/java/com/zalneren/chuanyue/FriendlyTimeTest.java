/*
 * Checks DateAndTimeHepler.friendly_time, which takes a time in Unix seconds, against fixed
 * offsets from now: a minute, minutes, hours, yesterday, the day before, days, months and a year.
 * The yesterday and day-before cases add the clock time, which clock() formats with the same HH:mm
 * pattern in the default time zone.
 */
package com.zalneren.chuanyue;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.zalneren.chuanyue.common.DateAndTimeHepler;

/** The post and comment times: each range of friendly_time with the app's strings. */
@RunWith(RobolectricTestRunner.class)
public class FriendlyTimeTest {

	private static String ago(long seconds) {
		Context ctx = RuntimeEnvironment.getApplication();
		// The current time is taken in seconds, so the offset below is subtracted in seconds too.
		return DateAndTimeHepler.friendly_time(ctx, System.currentTimeMillis() / 1000 - seconds);
	}

	private static String clock(long secondsAgo) {
		return new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() - secondsAgo * 1000));
	}

	@Test
	public void eachRangeHasItsText() {
		assertEquals("1分钟前", ago(10));
		assertEquals("5分钟前", ago(5 * 60 + 5));
		assertEquals("2小时前", ago(7500));
		// A day plus 60 seconds must fall in the yesterday range. The expected clock is worked out
		// from the same offset.
		assertEquals("昨天 " + clock(86400 + 60), ago(86400 + 60));
		assertEquals("前天 " + clock(2 * 86400 + 60), ago(2 * 86400 + 60));
		assertEquals("4天前", ago(4 * 86400));
		assertEquals("2个月前", ago(65L * 86400));
		assertEquals("1年前", ago(400L * 86400));
	}
}
