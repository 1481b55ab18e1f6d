// Stand-in for IMServiceConnector of the TeamTalk IM library (com.mogujie.tt): "binds" the in-process IMService
// and calls onIMServiceConnected on the main looper.
package com.mogujie.tt.imservice.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mogujie.tt.imservice.service.IMService;
import com.mogujie.tt.utils.Logger;

public abstract class IMServiceConnector {

	protected static Logger logger = Logger.getLogger(IMServiceConnector.class);

	private final Handler handler = new Handler(Looper.getMainLooper());
	private IMService imService;

	private final Runnable connected = new Runnable() {
		@Override
		public void run() {
			imService = new IMService();
			onIMServiceConnected();
		}
	};

	public abstract void onIMServiceConnected();

	public abstract void onServiceDisconnected();

	/**
	 * Ignores the context and always returns true, unlike TeamTalk's connector, which binds
	 * IMService through Context.bindService.
	 */
	public boolean connect(Context context) {
		handler.post(connected);
		return true;
	}

	public void disconnect(Context context) {
		handler.removeCallbacks(connected);
		imService = null;
	}

	public IMService getIMService() {
		return imService;
	}
}
