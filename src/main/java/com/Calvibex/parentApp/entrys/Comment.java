/*
 * Plain bean holding six strings: author id and name, content, id, last time and title. Unlike BBS
 * it carries no table mapping, and each accessor copies its value unchanged.
 */
package com.Calvibex.parentApp.entrys;

public class Comment {
	private  String adduid,
			adduname,content,id,lasttime,title;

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

	
}
