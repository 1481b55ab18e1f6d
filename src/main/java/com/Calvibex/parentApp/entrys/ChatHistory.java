/*
 * Row model for the "ChatHistory" table, keeping a summary row: last message text and time, sender
 * and receiver ids, receiver name, image address, type, a q_id and a uid, keyed by an int id.
 */
package com.Calvibex.parentApp.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.text.SimpleDateFormat;
import java.util.Date;

@Table(name = "ChatHistory")
public class ChatHistory {
	@Column(column = "lastContent")
	private String lastContent;// 最后一次消息内容
	@Column(column = "lastTime")
	private String lastTime;
	@Column(column = "rid")
	private String rid;
	@Column(column = "type")
	private int type;
	@Column(column = "imgurl")
	private String imgurl;
	@Column(column = "sid")
	private String sid;
	@Column(column = "rname")
	private String rname;
	@Column(column = "q_id")
	protected String q_id;
	public String getQ_id() {
		return q_id;
	}

	public void setQ_id(String q_id) {
		this.q_id = q_id;
	}

	/**
	 * Integer primary key, unlike the string keys used by Chat and most other tables here.
	 */
	@Id
	private int id;

	/**
	 * Same pattern as Chat.dateParse, so lastTime written through the long setter is formatted
	 * like Chat times, in the device's default time zone.
	 */
	public String dateParse(long date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date(date));
	}
	public int getId() {
		return id;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getLastContent() {
		return lastContent;
	}

	public String getLastTime() {
		return lastTime;
	}

	public String getRid() {
		return rid;
	}
	public String getRname() {
		return rname;
	}


	public String getSid() {
		return sid;
	}

	public int getType() {
		return type;
	}

	public String getUid() {
		return uid;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
	}
	/**
	 * Takes epoch milliseconds and stores them formatted; the String overload stores its argument
	 * unchanged, so both shapes can end up in the column.
	 */
	public void setLastTime(long lastTime) {
		this.lastTime = dateParse(lastTime);
	}
	
	public void setLastTime(final String time) {
		this.lastTime = time;
	}
	
	public void setRid(String rid) {
		this.rid = rid;
	}
	public void setRname(String rname) {
		this.rname = rname;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	/**
	 * Declared after the methods that use it; Java allows this, and the column mapping is the same
	 * as for the fields above.
	 */
	@Column(column = "uid")
	private String uid;

}
