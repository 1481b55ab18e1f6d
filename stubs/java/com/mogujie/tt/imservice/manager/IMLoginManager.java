// Stand-in for IMLoginManager of the TeamTalk IM library (com.mogujie.tt): records the login and reports
// LoginEvent.LOGIN_OK on EventBus from the main thread (no message server here).
package com.mogujie.tt.imservice.manager;

import android.os.Handler;
import android.os.Looper;

import com.mogujie.tt.DB.sp.LoginSp;
import com.mogujie.tt.imservice.event.LoginEvent;

import de.greenrobot.event.EventBus;

public class IMLoginManager {

	private static final IMLoginManager instance = new IMLoginManager();

	public static IMLoginManager instance() {
		return instance;
	}

	public void login(String userName, String password) {
		LoginSp.instance().setLoginInfo(userName, password);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				EventBus.getDefault().post(LoginEvent.LOGIN_OK);
			}
		});
	}
}
