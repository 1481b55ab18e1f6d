// Stand-in for Logger of the TeamTalk IM library (com.mogujie.tt, not served by any registry): formatted logging via android.util.Log.
package com.mogujie.tt.utils;

import android.util.Log;

public class Logger {

	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getLogger(Class<?> cls) {
		return new Logger(cls.getSimpleName());
	}

	public void d(String format, Object... args) {
		Log.d(tag, args.length == 0 ? format : String.format(format, args));
	}

	public void w(String format, Object... args) {
		Log.w(tag, args.length == 0 ? format : String.format(format, args));
	}
}
