/*
 * Formats timestamps for chat display and checks elapsed time. Every pattern goes through format,
 * which builds a new SimpleDateFormat on each call because that class is not thread-safe.
 */
package com.selrelio.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示
 */
public class TimeUtil {

	/**
	 * 聊天时间：今天 "今天 HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd HH:mm"
	 */
	public static String getChatTime(long timeMillis) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(timeMillis);
		String hm = format("HH:mm", timeMillis);
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			// Day-of-year difference within one year: a message from yesterday at 23:50 read today
			// gives 1; a future time gives a negative value and falls through to MM-dd.
			int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				return "今天 " + hm;
			} else if (days == 1) {
				return "昨天 " + hm;
			}
			return format("MM-dd HH:mm", timeMillis);
		}
		return format("yyyy-MM-dd HH:mm", timeMillis);
	}

	/**
	 * 自 dateMillis 起是否已超过 limit 秒
	 */
	public static boolean protimeout(long dateMillis, int limit) {
		// 1000L makes the product a long, so large limits do not overflow int.
		return System.currentTimeMillis() - dateMillis > limit * 1000L;
	}

	/** 完整时间 yyyy-MM-dd HH:mm:ss */
	public static String getTimess(long timeMillis) {
		return format("yyyy-MM-dd HH:mm:ss", timeMillis);
	}

	private static String format(String pattern, long timeMillis) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeMillis));
	}
}
