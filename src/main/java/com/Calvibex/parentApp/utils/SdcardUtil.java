/*
 * Returns the text after a path's last slash; a path with no slash comes back whole, since
 * lastIndexOf gives -1.
 */
package com.Calvibex.parentApp.utils;

public class SdcardUtil {

	/**
	 * 取路径最后一个 "/" 之后的文件名（含扩展名）
	 */
	public static String fileName(String path) {
		return path.substring(path.lastIndexOf("/") + 1);
	}
}
