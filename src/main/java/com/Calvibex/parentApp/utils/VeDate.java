/*
 * Converts between Date and "yyyy-MM-dd HH:mm:ss" text by passing that pattern to Timeutil's parse
 * and format.
 */
package com.Calvibex.parentApp.utils;

import java.util.Date;

/**
 * "yyyy-MM-dd HH:mm:ss" 格式的日期与文本互转
 */
public class VeDate {
	private static final String PATTERN_LONG = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 文本转日期，无法解析时返回 null
	 */
	public static Date strToDateLong(String strDate) {
		return Timeutil.parse(strDate, PATTERN_LONG);
	}

	public static String dateToStrLong(Date date) {
		return Timeutil.format(date, PATTERN_LONG);
	}
}
