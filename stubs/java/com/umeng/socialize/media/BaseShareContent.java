// Stand-in for BaseShareContent of the Umeng social share SDK (com.umeng.socialize, not served by any registry): text, title, link and image of a share, for one platform.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {

	private String shareContent;
	private String title;
	private String targetUrl;
	private UMImage image;

	public abstract SHARE_MEDIA getTargetPlatform();

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}

	public void setShareMedia(UMImage image) {
		this.image = image;
	}
}
