// Stand-in for LoginSp of the TeamTalk IM library (com.mogujie.tt): the last login identity, kept in memory.
package com.mogujie.tt.DB.sp;

public class LoginSp {

	private static final LoginSp instance = new LoginSp();
	private SpLoginIdentity identity;

	public static LoginSp instance() {
		return instance;
	}

	public synchronized void setLoginInfo(String loginName, String pwd) {
		identity = new SpLoginIdentity(loginName, pwd);
	}

	/** 最近一次登录用的身份；从未登录时为 null */
	public synchronized SpLoginIdentity getLoginIdentity() {
		return identity;
	}

	public class SpLoginIdentity {
		private final String loginName;
		private final String pwd;

		SpLoginIdentity(String loginName, String pwd) {
			this.loginName = loginName;
			this.pwd = pwd;
		}

		public String getPwd() {
			return pwd;
		}
	}
}
