// Stand-in for EMChatManager of the Easemob/Hyphenate chat SDK: conversations kept in memory, keyed by user name.
package com.hyphenate.chat;

import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {

	private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();

	public synchronized EMConversation getConversation(String username, EMConversation.EMConversationType type,
			boolean createIfNotExists) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null && createIfNotExists) {
			conversation = new EMConversation(username, type);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	public synchronized Map<String, EMConversation> getAllConversations() {
		return new LinkedHashMap<String, EMConversation>(conversations);
	}

	/** 删除会话；deleteMessages 为 true 时连同消息一起删除（内存中会话本身就带着消息） */
	public synchronized boolean deleteConversation(String username, boolean deleteMessages) {
		return conversations.remove(username) != null;
	}
}
