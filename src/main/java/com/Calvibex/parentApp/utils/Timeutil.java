/*
 * Converts between epoch milliseconds, Date objects and "yyyy-MM-dd HH:mm:ss" style strings, and
 * renders a past timestamp relative to now. getlasttime chains dateParseToSeconds and
 * SecondsToDate to add days to a start time, while parse and format wrap SimpleDateFormat and
 * return null or an empty string instead of failing.
 */
package com.Calvibex.parentApp.utils;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Timeutil {

	// 将时间与系统当前时间比较,返回相对时间的描述
	public static String parseTime(String time) {
		// Compares the current local time with time field by field; time may use '-' or '/'
		// between date parts, and a value that doesn't split into a date and a time part is
		// returned unchanged.
		long curtime = System.currentTimeMillis();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
		String sCurTime = simpleDateFormat.format(curtime);
		Log.i("Timeutil", "sCurTime:  " + sCurTime);
		Log.i("Timeutil", "time:  " + time);
		String curTime = sCurTime;
		String[] ns = curTime.split(" ");// ns[0]获得年月日,ns[1]获得时分秒
		String[] nsNYR = ns[0].split("-");
		String[] nsSFM = ns[1].split(":");
		String[] s = null;
		String[] sNYR = null;
		String[] sSFM = null;
		try {
			if (time.contains("-")) {
				s = time.split(" ");
				sNYR = s[0].split("-");
				sSFM = s[1].split(":");
			} else {
				s = time.split(" ");
				sNYR = s[0].split("/");
				sSFM = s[1].split(":");
			}
		} catch (Exception e) {
			return time;
		}
		// Year, month and day are compared first: if any current field is larger, the date part
		// s[0] is returned.
		int N = new Integer(nsNYR[0]).intValue()
				- new Integer(sNYR[0]).intValue();
		int Y = new Integer(nsNYR[1]).intValue()
				- new Integer(sNYR[1]).intValue();
		int R = new Integer(nsNYR[2]).intValue()
				- new Integer(sNYR[2]).intValue();
		int S = new Integer(nsSFM[0]).intValue()
				- new Integer(sSFM[0]).intValue();
		int F = new Integer(nsSFM[1]).intValue()
				- new Integer(sSFM[1]).intValue();
		int M = new Integer(nsSFM[2]).intValue()
				- new Integer(sSFM[2]).intValue();
		// Hour, minute and second gaps are folded into total seconds so negative parts borrow,
		// e.g. 10:05:00 against 09:58:30 gives 1, -53, -30, then 390 s, then 0 h 6 min 30 s, so
		// "6分钟前".
		int total = S * 3600 + F * 60 + M;
		S = total / 3600;
		F = total % 3600 / 60;
		M = total % 60;
		// One to five hours gives "N小时前", six or more gives the original hh:mm, otherwise minutes,
		// then seconds, and "刚刚" when the gap is zero or negative.
		return N > 0 ? s[0] : Y > 0 ? s[0] : R > 0 ? s[0]
				: (S > 0 && S < 6 ? S + "小时前"
						: (S > 5 ? sSFM[0] + ":" + sSFM[1] : (F > 0 ? F
								+ "分钟前" : (M > 0 ? M + "秒钟前" : "刚刚"))));
	}

	public static Long dateParseToSeconds(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Long seconds = null;
		try {
			// Returns epoch milliseconds from Date.getTime, not seconds, or null when date doesn't
			// match the pattern.
			seconds = format.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return seconds;
	}

	public static String SecondsToDate(long seconds) {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd");
		return (format.format(new Date(seconds)));

	}

	/**
	 * 获取使用时长后的终止时间
	 */
	public static String getlasttime(String starttime, int time) {
		long seconds = dateParseToSeconds(starttime);
		Calendar now = Calendar.getInstance();
		now.setTime(new Date(seconds));
		// Adds time days; Calendar carries a day past the month's end into the next month, and
		// only month-day is returned.
		now.set(Calendar.DATE, now.get(Calendar.DATE) + time);
		return SecondsToDate(now.getTime().getTime());
	}
	/**
	 * 毫秒转—年月日时分秒
	 */
	public static String normalSecondsToDate(long seconds) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return (format.format(new Date(seconds)));

	}
	/**
	 * 毫秒转—年-月-日
	 */
	public static String normalSecondsToDate2(long seconds) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return (format.format(new Date(seconds)));

	}
	
	public static Date parse(String strDate,String pattern){  
		  // Empty input and any parse error both yield null instead of an exception.
		  if (TextUtils.isEmpty(strDate)) {
		   return null;
		  }else {  
		   try {  
		    SimpleDateFormat df = new SimpleDateFormat(pattern);  
		    return df.parse(strDate);  
		   } catch (Exception e) {  
		    e.printStackTrace();  
		    return null;  
		   }  
		  }  
		 } 
		   /** 
		    * 日期格式转换 
		    * @param date原始日期 
		    * @param pattern转换后的格式 
		    * @return返回转换后的String日期 
		    */ 
		   public static String format(Date date,String pattern){  
		  String returnValue = "";  
		  // A null date yields an empty string.
		  if (date != null) {  
		   SimpleDateFormat df = new SimpleDateFormat(pattern);  
		   returnValue= df.format(date);  
		  }  
		  return returnValue;  
		 } 
	
}
