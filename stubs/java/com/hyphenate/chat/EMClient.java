// Stand-in for EMClient of the Easemob/Hyphenate chat SDK (not served by any registry): the entry point to the in-memory chat manager.
package com.hyphenate.chat;

public class EMClient {

	private static final EMClient instance = new EMClient();
	private final EMChatManager chatManager = new EMChatManager();

	public static EMClient getInstance() {
		return instance;
	}

	/** 这里没有登录环信服务器，所以没有当前用户 */
	public String getCurrentUser() {
		return null;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}
}
