// Stand-in for TencentWbShareContent of the Umeng social share SDK (com.umeng.socialize, not served by any registry): share content for TENCENT.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class TencentWbShareContent extends BaseShareContent {

	@Override
	public SHARE_MEDIA getTargetPlatform() {
		return SHARE_MEDIA.TENCENT;
	}
}
