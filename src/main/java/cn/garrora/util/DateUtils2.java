/*
 * Converts between epoch seconds and calendar fields in the default time zone. It turns server
 * date strings into seconds, a birth time into whole years, and times into zero-based month and
 * day indexes for date pickers. Every seconds value goes through one helper that multiplies by
 * 1000.
 */
package cn.garrora.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期工具：生日（秒）换算年龄，服务器日期串换算秒，日期选择器用的月、日下标
 */
public class DateUtils2 {

	/**
	 * "yyyy-MM-dd HH:mm:ss" 或 "yyyy-MM-dd" 转成秒，无法解析时为 0
	 */
	public static long parseDateToSeconds(String date) {
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };
		// The full pattern is tried first. A date-only string fails it and falls through to the
		// second pattern, and text matching neither gives 0.
		for (String pattern : patterns) {
			try {
				return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime() / 1000;
			} catch (ParseException e) {
			}
		}
		return 0;
	}

	/**
	 * 从生日（秒）到今天的整岁数
	 */
	public static String getYearsSince(Context context, long seconds) {
		Calendar birth = calendar(seconds);
		Calendar now = Calendar.getInstance();
		int years = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
		// Subtracts one when this year's birthday has not come yet. For example, in the same month
		// with today the 10th and the birthday the 15th, the year difference drops by one.
		if (month < 0 || (month == 0 && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			years--;
		}
		return String.valueOf(years);
	}

	public static String formatAge(Context context, long seconds) {
		return getYearsSince(context, seconds);
	}

	/** 月份下标，0 为一月 */
	public static int getMonth2(long seconds) {
		return calendar(seconds).get(Calendar.MONTH);
	}

	/** 日下标，0 为一号 */
	public static int getDayIndex(long seconds) {
		return calendar(seconds).get(Calendar.DAY_OF_MONTH) - 1;
	}

	private static Calendar calendar(long seconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(seconds * 1000);
		return c;
	}
}
