// Stand-in for EaseUser of EaseUI (the Easemob/Hyphenate UI kit): a chat contact with avatar and nick name.
package com.hyphenate.easeui.domain;

public class EaseUser {

	private final String username;
	private String avatar;
	private String nick;

	public EaseUser(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}
