/*
 * Date arithmetic on birthdays: a zodiac name from month and day, and an age in whole years.
 */
package com.selrelio.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期换算：生日得星座、年龄
 */
public class ParseTimeUtil {

	/** 星座，下标为交替日所在的月（从0开始） */
	private static final String[] CONSTELLATIONS = { "水瓶座", "双鱼座", "白羊座",
			"金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
	/** 每月星座交替的日子 */
	private static final int[] EDGE_DAYS = { 20, 19, 21, 20, 21, 22, 23, 23, 23,
			24, 23, 22 };

	/**
	 * 根据月日得到星座
	 * @param month0 月份，从0开始
	 * @param day 日
	 */
	public static String date2Constellation(int month0, int day) {
		// 交替日之前仍属上一个星座
		int index = day < EDGE_DAYS[month0] ? month0 - 1 : month0;
		// Adding 12 wraps month -1 to 11: January 10 is before day 20, so index -1 gives the last
		// entry; months outside 0 to 11 throw.
		return CONSTELLATIONS[(index + 12) % 12];
	}

	/**
	 * 根据生日得到周岁
	 */
	public static int getAgeByBirthday(Date birthday) {
		Calendar now = Calendar.getInstance();
		Calendar born = Calendar.getInstance();
		born.setTime(birthday);
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		// 今年生日未到减一岁
		if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == born.get(Calendar.MONTH) && now
						.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
			// Example: born 15 May 2000, on 10 May 2024 the year difference 24 drops to 23.
			age--;
		}
		return age;
	}
}
