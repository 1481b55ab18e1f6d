/*
 * Screen and text helpers: dimming a window, screen size in dp, checking a phone number's format,
 * reading a resource bitmap in a compact pixel format, and trimming trailing zeros from decimal
 * text.
 */
package com.Calvibex.parentApp.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

public class Util {

	/**
	 * 设置窗口透明度，弹出 PopupWindow 时用 0.5f 变暗，关闭时用 1f 恢复
	 */
	public static void backgroundAlpha(float bgAlpha, Activity activity) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * 屏幕宽度，单位 dp
	 */
	public static int getPhoneWidth_DP(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Pixels divided by density give dp, and the cast drops the fraction, e.g. 1080 px at
		// density 2.75 is 392.7, returned as 392.
		return (int) (dm.widthPixels / dm.density);
	}

	/**
	 * 屏幕高度，单位 dp
	 */
	public static int getPhoneHeight_DP(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return (int) (dm.heightPixels / dm.density);
	}

	/**
	 * 手机号格式，与填写收货地址时的规则相同
	 */
	public static boolean isMobileNO(String mobiles) {
		// The whole string must be 11 digits: a 1, then 3, 5, 7 or 8, then nine more digits. Null
		// or empty input is rejected before matching.
		String telRegex = "[1][3578]\\d{9}";
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	/**
	 * 以 RGB_565 读取资源图片，比 ARGB_8888 省一半内存
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			// The stream is closed in finally whether decoding succeeds or throws.
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 去掉小数末尾多余的 0 和小数点，如 "5.0" 变 "5"，"2.50" 变 "2.5"
	 */
	public static String subZeroAndDot(String s) {
		// Only text with a dot after its first character is trimmed, so "100" keeps its zeros. The
		// end anchor makes the first replace drop every trailing zero, and the second removes a
		// dot left bare.
		if (s.indexOf(".") > 0) {
			s = s.replaceAll("0+?$", "");
			s = s.replaceAll("[.]$", "");
		}
		return s;
	}
}
