// Stand-in for UMQQSsoHandler of the Umeng social share SDK (com.umeng.socialize, not served by any registry).
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}
}
