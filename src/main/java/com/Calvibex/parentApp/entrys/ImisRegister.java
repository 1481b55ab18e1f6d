package com.Calvibex.parentApp.entrys;

/**
 * IM 账号查询结果：code 为 1 时 user 为已注册的账号
 */
public class ImisRegister {
	private int code;
	private User user;

	public int getCode() {
		return code;
	}

	public User getUser() {
		return user;
	}
}
