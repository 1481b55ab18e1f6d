/*
 * Converts strings to and from Android Base64 text. Both decoders strip one or two layers of
 * encoding. When a step throws, they fall back to the input or to the last layer decoded.
 */
package com.Calvibex.parentApp.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Util
{
	/**
	 * @功能 编码
	 * @param str
	 * @return String
	 */
	public static String getBase64(String str)
	{
		byte[] b = null;
		String s = null;
		try
		{
			b = str.getBytes("utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		if (b != null)
		{
			s = Base64.encodeToString(b, Base64.DEFAULT);
		}
		return s;
	}

	/**
	 * 解码 功能
	 * 
	 * @param str
	 * @return
	 */

	public static String decodeBase64(String str)
	{
		String b = str;
		try
		{
			if (str != null && !"".equals(str))
			{
				b = new String(Base64.decode(str.getBytes(), Base64.DEFAULT));
				// A length divisible by 4 suggests the first result may itself be Base64. A second
				// decode is therefore tried, and kept only if it is non-empty and has no U+FFFD
				// replacement character.
				if (b.length() % 4 == 0)
				{
					String c = new String(Base64.decode(b.getBytes(),
							Base64.DEFAULT));
					if (c != null && !"".equals(c) && !c.contains("\uFFFD"))
					{
						b = c;
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		return b;
	}

	public static String decodeBase64Img(String str)
	{
		String b = str;
		try
		{
			if (str != null && !"".equals(str) && !str.contains("http"))
			{
				b = new String(Base64.decode(str.getBytes(), Base64.DEFAULT));
				if (!b.contains("http"))
				{
					b = new String(Base64.decode(b.getBytes(),
							Base64.DEFAULT));
				}
			}
		}
		catch (Exception e)
		{
		}

		return b;
	}
}
