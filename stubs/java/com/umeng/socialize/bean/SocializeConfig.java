// Stand-in for SocializeConfig of the Umeng social share SDK (com.umeng.socialize, not served by any registry): keeps the SSO handlers. No SSO sign-in screen is ever started here, so no
// activity result belongs to one and getSsoHandler answers null.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {

	private final List<UMSsoHandler> ssoHandlers = new ArrayList<UMSsoHandler>();

	public void closeToast() {
	}

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.add(handler);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
