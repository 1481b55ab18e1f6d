/*
 * One comment on a course or live video: cname, ccontent, addtime and uurl, read-only.
 */
package com.Calvibex.parentApp.entrys;

/**
 * 课程/直播的评论
 */
public class VideoComment {
	private String cname;
	private String ccontent;
	private String addtime;
	private String uurl;

	public String getCname() {
		return cname;
	}

	public String getCcontent() {
		return ccontent;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getUurl() {
		return uurl;
	}
}
