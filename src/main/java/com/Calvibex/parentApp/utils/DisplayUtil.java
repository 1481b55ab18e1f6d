/*
 * Converts dp and sp values to whole pixels, using densities the caller reads from the display
 * metrics.
 */
package com.Calvibex.parentApp.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp、sp 与像素的换算。density / scaledDensity 由调用者从 DisplayMetrics 取得后传入。
 */
public class DisplayUtil {

	public static DisplayMetrics GetDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * dp 转像素，四舍五入
	 */
	public static int dip2px(float dipValue, float density) {
		// Adding 0.5 before the int cast rounds a positive result to the nearest pixel, e.g. 9 dp
		// at density 1.5 gives 13.5 + 0.5 = 14.
		return (int) (dipValue * density + 0.5f);
	}

	/**
	 * sp 转像素，四舍五入
	 */
	public static int sp2px(float spValue, float scaledDensity) {
		return (int) (spValue * scaledDensity + 0.5f);
	}
}
