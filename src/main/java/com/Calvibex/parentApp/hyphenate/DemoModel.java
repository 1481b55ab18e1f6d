/*
 * Chat notification, sound and vibration switches, each on by default. This class offers setters
 * only.
 */
package com.Calvibex.parentApp.hyphenate;

/**
 * 环信聊天的消息提醒设置
 */
public class DemoModel {
	private boolean msgNotification = true;
	private boolean msgSound = true;
	private boolean msgVibrate = true;

	public void setSettingMsgNotification(boolean msgNotification) {
		this.msgNotification = msgNotification;
	}

	public void setSettingMsgSound(boolean msgSound) {
		this.msgSound = msgSound;
	}

	public void setSettingMsgVibrate(boolean msgVibrate) {
		this.msgVibrate = msgVibrate;
	}
}
