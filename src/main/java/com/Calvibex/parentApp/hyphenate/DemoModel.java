package com.Calvibex.parentApp.hyphenate;

/**
 * 环信聊天的消息提醒设置
 */
public class DemoModel {
	private boolean msgNotification = true;
	private boolean msgSound = true;
	private boolean msgVibrate = true;

	public void setSettingMsgNotification(boolean paramBoolean) {
		msgNotification = paramBoolean;
	}

	public void setSettingMsgSound(boolean paramBoolean) {
		msgSound = paramBoolean;
	}

	public void setSettingMsgVibrate(boolean paramBoolean) {
		msgVibrate = paramBoolean;
	}
}
