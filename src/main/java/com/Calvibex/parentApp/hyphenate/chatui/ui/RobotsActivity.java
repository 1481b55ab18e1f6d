/*
 * Shows a screen built from the group layout with only its title set to the robots string; nothing
 * is loaded or listed.
 */
package com.Calvibex.parentApp.hyphenate.chatui.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.Calvibex.parentApp.R;

/**
 * 机器人（本应用的环信账号没有这类数据，只显示标题和“暂无消息”）
 */
public class RobotsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.chat_robots);
	}
}
