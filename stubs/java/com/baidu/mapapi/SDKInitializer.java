// Stand-in for SDKInitializer of the Baidu map SDK (com.baidu.mapapi, not served by any registry): nothing to initialise.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
