// Stand-in for IWXAPI of the WeChat SDK (com.tencent.mm.sdk, billing): the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	/** Hands the request to WeChat; false when it could not be handed over. */
	boolean sendReq(BaseReq req);
}
