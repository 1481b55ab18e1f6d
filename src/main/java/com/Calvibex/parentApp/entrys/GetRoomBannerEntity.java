/*
 * Carries the image url of one banner on the classroom home page, read-only.
 */
package com.Calvibex.parentApp.entrys;

/**
 * 课堂首页轮播图
 */
public class GetRoomBannerEntity {
	private String url;

	public String getUrl() {
		return url;
	}
}
