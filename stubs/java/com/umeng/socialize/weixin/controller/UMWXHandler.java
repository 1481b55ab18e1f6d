// Stand-in for UMWXHandler of the Umeng social share SDK (com.umeng.socialize, not served by any registry): WeChat (friends, or moments with setToCircle(true)).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	private boolean toCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}
}
