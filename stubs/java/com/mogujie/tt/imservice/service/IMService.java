// Stand-in for IMService of the TeamTalk IM library (com.mogujie.tt): gives the login manager and the login store.
package com.mogujie.tt.imservice.service;

import com.mogujie.tt.DB.sp.LoginSp;
import com.mogujie.tt.imservice.manager.IMLoginManager;

public class IMService {

	public IMLoginManager getLoginManager() {
		return IMLoginManager.instance();
	}

	public LoginSp getLoginSp() {
		return LoginSp.instance();
	}
}
