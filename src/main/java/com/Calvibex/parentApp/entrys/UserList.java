/*
 * One IM user of the kindergarten with nick, avatar, phone, email, departId, status and the
 * created and updated times. Every field is a read-only string, so callers parse status and the
 * times themselves.
 */
package com.Calvibex.parentApp.entrys;

/**
 * 幼儿园 IM 用户（get_kindergarten_users）
 */
public class UserList {
	private String id;
	private String nick;
	private String avatar;
	private String phone;
	private String email;
	private String departId;
	private String status;
	private String created;
	private String updated;

	public String getId() {
		return id;
	}

	public String getNick() {
		return nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getDepartId() {
		return departId;
	}

	public String getStatus() {
		return status;
	}

	public String getCreated() {
		return created;
	}

	public String getUpdated() {
		return updated;
	}
}
