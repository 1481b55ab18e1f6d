// Stand-in for UMSocialService of the Umeng social share SDK (com.umeng.socialize, not served by any registry): keeps the share contents per platform; postShare sends nothing, keeps the
// content shared last and reports success (200) on the main looper.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.EnumMap;
import java.util.Map;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
	private BaseShareContent lastShared;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(BaseShareContent content) {
		contents.put(content.getTargetPlatform(), content);
	}

	public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				lastShared = contents.get(platform);
				listener.onComplete(platform, 200, new SocializeEntity());
			}
		});
	}

	/** 最近一次分享的内容（没有设置该平台的内容时为 null） */
	public BaseShareContent getLastShared() {
		return lastShared;
	}
}
