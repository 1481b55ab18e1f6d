// Stand-in for UMImage of the Umeng social share SDK (com.umeng.socialize, not served by any registry): a share image, by resource id.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final int resourceId;

	public UMImage(Context context, int resourceId) {
		this.resourceId = resourceId;
	}
}
