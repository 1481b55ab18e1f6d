// Stand-in for CrashReport of the Bugly crash-report SDK: reports nothing (no crash server here).
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
	}
}
