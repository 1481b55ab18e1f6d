/*
 * A live room or course video with a live stream address, a recorded address, an introduction, a
 * start time and the lecturer's name, note and avatar. It is Serializable so a whole object can go
 * into an Intent extra. Every field is a string, money and starttime included, so callers parse
 * them.
 */
package com.Calvibex.parentApp.entrys;

import java.io.Serializable;

/**
 * 直播间或课程视频
 */
public class SeedVideo implements Serializable {
	private String id;
	private String roomname;
	private String money;
	private String rtmpurl;// 直播地址
	private String url;// 录播地址
	private String briefintroduction;
	private String starttime;
	private String senduname;// 讲师
	private String usernote;// 讲师简介
	private String userurl;// 讲师头像

	public String getId() {
		return id;
	}

	public String getRoomname() {
		return roomname;
	}

	public String getMoney() {
		return money;
	}

	public String getRtmpurl() {
		return rtmpurl;
	}

	public String getUrl() {
		return url;
	}

	public String getBriefintroduction() {
		return briefintroduction;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getSenduname() {
		return senduname;
	}

	public String getUsernote() {
		return usernote;
	}

	public String getUserurl() {
		return userurl;
	}
}
