// Stand-in for PushManager of the Getui push SDK (com.igexin, not served by any registry): there is no push service
// here, so the device never gets a client id.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
	}

	public String getClientid(Context context) {
		return null;
	}
}
