/*
 * An eager singleton that keeps the application context given to init and reports whether the
 * active network is connected. init must be called first, since the context is null until then.
 */
package com.Calvibex.parentApp.socket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** 网络状态 */
public class NetManager {
	private static final NetManager instance = new NetManager();
	private Context context;

	public static NetManager instance() {
		return instance;
	}

	public void init(Context c) {
		context = c.getApplicationContext();
	}

	public boolean isNetworkConnected() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
