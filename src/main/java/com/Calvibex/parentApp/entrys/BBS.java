/*
 * Row model for the "bbs" table, holding a post's title, content, adding user's id and name, last
 * time and a uid, with an id as primary key; every value is a string and each accessor copies it
 * without conversion or checks.
 */
package com.Calvibex.parentApp.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "bbs")
public class BBS {
	/**
	 * String primary key; xUtils marks this field as the row's id column.
	 */
	@Id
	private String id;
	@Column(column = "title")
	private String title;
	@Column(column = "content")
	private String content;
	@Column(column = "adduid")
	private String adduid;
	@Column(column = "adduname")
	private String adduname;
	/**
	 * Kept as text exactly as given, so any date format is up to the caller.
	 */
	@Column(column = "lasttime")
	private String lasttime;
	@Column(column = "uid")
	private String uid;

	public String getAdduid() {
		return adduid;
	}

	public String getAdduname() {
		return adduname;
	}

	public String getContent() {
		return content;
	}

	public String getId() {
		return id;
	}

	public String getLasttime() {
		return lasttime;
	}

	public String getTitle() {
		return title;
	}

	public String getUid() {
		return uid;
	}

	public void setAdduid(String adduid) {
		this.adduid = adduid;
	}

	public void setAdduname(String adduname) {
		this.adduname = adduname;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
