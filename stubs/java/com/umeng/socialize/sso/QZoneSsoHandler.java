// Stand-in for QZoneSsoHandler of the Umeng social share SDK (com.umeng.socialize, not served by any registry).
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
	}
}
