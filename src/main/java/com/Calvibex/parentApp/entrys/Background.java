/*
 * Maps one stored background picture to a database row through xUtils annotations. It has setters
 * for the identifying columns and a getter and setter for the image bytes.
 */
package com.Calvibex.parentApp.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 自定义背景图，由 xUtils 存在表 "Background"。每个用户按 key（"dynamic" 动态、"chat" 聊天）各存一张。
 */
@Table(name = "Background")
public class Background {
	/**
	 * Primary key column. It is a String, so the caller must set it before saving.
	 */
	@Id(column = "id")
	private String id;
	@Column(column = "uid")
	private String uid;
	/**
	 * Which screen the picture belongs to, paired with uid to pick one row.
	 */
	@Column(column = "key")
	private String key;
	@Column(column = "picture")
	private byte[] picture;// 图片字节

	public void setId(String id) {
		this.id = id;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public byte[] getPicture() {
		return picture;
	}

	public void setPicture(byte[] picture) {
		this.picture = picture;
	}
}
