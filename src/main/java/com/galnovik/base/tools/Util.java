/*
 * Converts a time in seconds to a yyyy-MM-dd HH:mm:ss string by multiplying by 1000 for Date's
 * milliseconds.
 */
package com.galnovik.base.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具
 */
public class Util {

	/** 秒数转为 yyyy-MM-dd HH:mm:ss */
	public static String getExactTime(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(seconds * 1000));
	}
}
