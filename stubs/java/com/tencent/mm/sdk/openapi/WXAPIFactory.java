// Stand-in for WXAPIFactory of the WeChat SDK (com.tencent.mm.sdk, billing): there is no WeChat here, so every
// payment request answers unpaid (sendReq gives false) and no money moves.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return req -> false;
	}
}
