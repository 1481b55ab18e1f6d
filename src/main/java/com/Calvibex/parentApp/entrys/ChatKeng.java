/*
 * Row model stored in the "notice" table despite its class name, holding a sender id and name,
 * content, image address, send and add times, a string type, an int notice type and an int read
 * flag, with a string primary key. Accessors copy values without checks or conversion.
 */
package com.Calvibex.parentApp.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "notice")
public class ChatKeng {
	@Id
	private String id;
	@Column(column = "uid")
	private String uid;
	@Column(column = "imageurl")
	private String imageurl;
	/**
	 * sendtime and addtime are two separate text columns, neither parsed here.
	 */
	@Column(column = "sendtime")
	private String sendtime;
	/**
	 * type is text while noticeType is an int; they are separate columns, and setting one does not
	 * change the other.
	 */
	@Column(column = "type")
	private String type;
	@Column(column = "sendname")
	private String sendname;
	/**
	 * Int rather than boolean, so its meaning rests on the values callers store; a newly built
	 * object holds 0.
	 */
	@Column(column = "readFlag")
	private int readFlag;
	@Column(column = "sendid")
	private String sendid;
	@Column(column = "scontent")
	private String scontent;
	@Column(column = "addtime")
	private String addtime;
    @Column(column = "noticeType")
    private int noticeType;
	
	public int getNoticeType() {
        return noticeType;
    }
    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }
    public String getAddtime() {
		return addtime;
	}
	public String getId() {
		return id;
	}
	public String getImageurl() {
		return imageurl;
	}
	public int getReadFlag() {
		return readFlag;
	}
	public String getScontent() {
		return scontent;
	}
	public String getSendid() {
		return sendid;
	}
	public String getSendname() {
		return sendname;
	}
	public String getSendtime() {
		return sendtime;
	}
	public String getType() {
		return type;
	}
	public String getUid() {
		return uid;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public void setReadFlag(int readFlag) {
		this.readFlag = readFlag;
	}
	public void setScontent(String scontent) {
		this.scontent = scontent;
	}
	public void setSendid(String sendid) {
		this.sendid = sendid;
	}
	public void setSendname(String sendname) {
		this.sendname = sendname;
	}
	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
}
