/*
 * Singleton that records the latest grant result for each permission name. notifyPermissionsChange
 * pairs the two arrays by index. A name beyond the end of grantResults is stored as NOT_FOUND, and
 * a name that repeats keeps its last value.
 */
package com.Calvibex.parentApp.hyphenate.chatui.runtimepermissions;

import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 运行时权限：记下每次申请的结果
 */
public class PermissionsManager {
	private static PermissionsManager mInstance;
	private final Map<String, Permissions> results = new HashMap<String, Permissions>();

	public static PermissionsManager getInstance() {
		if (mInstance == null) {
			mInstance = new PermissionsManager();
		}
		return mInstance;
	}

	public synchronized void notifyPermissionsChange(String[] permissions, int[] grantResults) {
		for (int i = 0; i < permissions.length; i++) {
			Permissions result = Permissions.NOT_FOUND;
			if (i < grantResults.length) {
				result = grantResults[i] == PackageManager.PERMISSION_GRANTED ? Permissions.GRANTED : Permissions.DENIED;
			}
			results.put(permissions[i], result);
		}
	}
}
