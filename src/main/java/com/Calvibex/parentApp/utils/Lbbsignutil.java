/*
 * Builds a numeric sign string from a user id, password and time string. Any parse, length or
 * arithmetic failure returns an empty string.
 */
package com.Calvibex.parentApp.utils;

public class Lbbsignutil {
	public static String Encrypt(String uid,String pwd,String utctime)
	{
		int PWD;
		int UID;
		int A;
		long num1;
		int num2;
		String str1;
		String str2;
		int num10;
		long num11;
		int num12;
		String synnum = "";
		try
		{
			PWD = Integer.parseInt(pwd);
			UID = Integer.parseInt(uid);
			A = Integer.parseInt(uid.substring(0, 2));
			num1 = Long.parseLong(utctime.substring(0, utctime.length() - 2));
			num2 = Integer.parseInt(utctime.substring(utctime.length() - 2, utctime.length()));
			num11 = (UID + num1) * (num2 + 10);
			str1 = String.valueOf(num11).substring(0, 12);
			str2 = String.valueOf(num11).substring(12, String.valueOf(num11).length());
			// With PWD 1000 and A 12, A*A is 144, so num12 is 6 and num10 is 136, which appends
			// 136 + 6*100000 = 600136.
			num12 = PWD / (A * A);
			num10 = PWD % (A * A);
			// 打乱前12位的顺序后拼接剩余部分和由密码计算出的值
			synnum = str1.substring(4, 6) + str1.substring(8, 10) + str1.substring(0, 2) + str1.substring(10, 12) + str1.substring(2, 4) + str1.substring(6, 8) + str2 + (num10 + ((num12 % A) * 100000));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return synnum;
	}
}
