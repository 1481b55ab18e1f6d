/*
 * An IM account with id, name and nick. id and name can be set; nick is read-only.
 */
package com.Calvibex.parentApp.entrys;

/**
 * IM 账号
 */
public class User {
	private String id;
	private String name;
	private String nick;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNick() {
		return nick;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
