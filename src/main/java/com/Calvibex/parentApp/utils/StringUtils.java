/*
 * Removes a fixed set of escaped HTML fragments from text, e.g. "&lt;p&gt;hi" becomes "hi".
 */
package com.Calvibex.parentApp.utils;

public class StringUtils {
	public static final String replaceHtmlChart(String toChange){
		return toChange.replaceAll("\\&lt;","").replaceAll("p&gt;","").replaceAll("&amp;","")
				.replaceAll("nbsp;","").replaceAll("/p&gt;","").replaceAll("&lt;br&gt;", "");
	}
	
}
