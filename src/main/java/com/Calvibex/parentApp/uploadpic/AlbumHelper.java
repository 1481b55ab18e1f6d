/*
 * A lazy singleton, created without synchronization, holding a ContentResolver. ImagePathUtil
 * calls init on each scan and then queries through the package-visible cr field.
 */
package com.Calvibex.parentApp.uploadpic;

import android.content.ContentResolver;
import android.content.Context;

/**
 * 手机相册的入口（单例）：init 时记下系统媒体库的 ContentResolver，ImagePathUtil 用它查出相册。
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	ContentResolver cr;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}
}
