// Stand-in for EMMessage of the Easemob/Hyphenate chat SDK: an in-memory text message with its extension attributes.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

	public enum Direct {
		SEND, RECEIVE
	}

	private final Direct direct;
	private final String text;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	private EMMessage(Direct direct, String text) {
		this.direct = direct;
		this.text = text;
	}

	/** 发给 username 的文字消息；由调用者放进 username 的会话（EMConversation.appendMessage） */
	public static EMMessage createTxtSendMessage(String content, String username) {
		// The username argument is ignored, so the message has no recipient. The SDK sets username
		// as the message's receiver.
		return new EMMessage(Direct.SEND, content);
	}

	public Direct direct() {
		return direct;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public void setAttribute(String name, boolean value) {
		attributes.put(name, value);
	}

	public boolean getBooleanAttribute(String name, boolean defaultValue) {
		Object value = attributes.get(name);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	public String getStringAttribute(String name, String defaultValue) {
		Object value = attributes.get(name);
		return value instanceof String ? (String) value : defaultValue;
	}

	/** 会话列表里显示的消息文字 */
	public String getText() {
		return text;
	}
}
