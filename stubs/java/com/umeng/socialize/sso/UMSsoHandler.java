// Stand-in for UMSsoHandler of the Umeng social share SDK (com.umeng.socialize, not served by any registry): single sign-on with a platform's app. No platform app is here, so adding
// the handler and handing it an activity result do nothing.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
