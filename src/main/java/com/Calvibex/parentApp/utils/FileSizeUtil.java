/*
 * Adds up the bytes under a path and scales them to B, KB, MB or GB, rounded half-up to two
 * decimals. getSize walks the tree and formatFileSize does the unit division.
 */
package com.Calvibex.parentApp.utils;

import java.io.File;
import java.math.BigDecimal;

/**
 * 文件或文件夹大小
 */
public class FileSizeUtil {
	private static final int SIZETYPE_KB = 2;
	private static final int SIZETYPE_MB = 3;
	private static final int SIZETYPE_GB = 4;

	/**
	 * 文件或文件夹（含子文件夹）的大小，按 sizeType（1 B、2 KB、3 MB、4 GB）换算，保留两位小数。路径不存在时为 0。
	 */
	public static double getFileOrFilesSize(String filePath, int sizeType) {
		File file = new File(filePath);
		return formatFileSize(getSize(file), sizeType);
	}

	private static long getSize(File file) {
		// A plain file, or a path that does not exist (length 0), is counted by its length; only
		// directories are walked.
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getSize(f);
			}
		}
		return size;
	}

	private static double formatFileSize(long size, int sizeType) {
		double value;
		switch (sizeType) {
		case SIZETYPE_KB:
			value = size / 1024.0;
			break;
		case SIZETYPE_MB:
			value = size / 1048576.0;
			break;
		case SIZETYPE_GB:
			value = size / 1073741824.0;
			break;
		// Any sizeType other than 2 to 4, 1 included, leaves the byte count unscaled.
		default:
			value = size;
			break;
		}
		// Example: 1,572,864 bytes with type 3 is 1.5 MB, returned as 1.5.
		return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
