/*
 * One past chat message with a contact: sender and receiver ids, sender name, send time, content
 * type and the content itself. Every field is a string with a getter only.
 */
package com.Calvibex.parentApp.entrys;

/**
 * 与某个联系人的一条历史聊天记录（GetAllSlms）
 */
public class HistoryRecord {
	private String sendid;
	private String receiveid;
	private String uname;
	private String sendtime;// yyyy-MM-dd HH:mm:ss
	private String type;// text、image、record
	private String scontent;

	public String getSendid() {
		return sendid;
	}

	public String getReceiveid() {
		return receiveid;
	}

	public String getUname() {
		return uname;
	}

	public String getSendtime() {
		return sendtime;
	}

	public String getType() {
		return type;
	}

	public String getScontent() {
		return scontent;
	}
}
