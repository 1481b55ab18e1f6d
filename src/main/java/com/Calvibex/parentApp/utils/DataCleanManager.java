/*
 * Adds up the bytes in a folder tree and turns a byte count into a short size label. The total
 * from getFolderSize can be passed straight to getFormatSize.
 */
package com.Calvibex.parentApp.utils;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小的统计与显示
 */
public class DataCleanManager {

	/**
	 * 文件夹（含子文件夹）中所有文件的字节数，文件夹不存在时为 0
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		// listFiles gives null for a plain file or a missing path. A file passed in directly
		// counts its own length, and anything else counts 0.
		if (files == null) {
			return file.isFile() ? file.length() : 0;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				size += getFolderSize(f);
			} else {
				size += f.length();
			}
		}
		return size;
	}

	/**
	 * 字节数转为 "0K"、"12.50KB"、"3.20MB"、"1.05GB" 这样的文本
	 */
	public static String getFormatSize(long size) {
		double kiloByte = size / 1024.0;
		if (kiloByte < 1) {
			return "0K";
		}
		double megaByte = kiloByte / 1024;
		// Example: 5,242,880 bytes is 5120 KB and then 5 MB, so the MB branch returns "5.00MB".
		if (megaByte < 1) {
			return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
	}
}
