/*
 * One user who liked a photo: uid and uname, read-only.
 */
package com.Calvibex.parentApp.entrys;

/**
 * 照片的一个点赞人
 */
public class Zan {
	private String uid;
	private String uname;

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}
}
