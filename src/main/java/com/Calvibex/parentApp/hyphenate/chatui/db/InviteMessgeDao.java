/*
 * Stores friend and group request messages in a private SQLite file. The constructor opens or
 * creates both the database and the table, so every instance is ready to use. deleteMessage
 * removes every row whose username equals the given sender; a sender with no rows changes nothing.
 */
package com.Calvibex.parentApp.hyphenate.chatui.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 好友、群组申请消息（表 new_friends_msgs）
 */
public class InviteMessgeDao {
	public static final String TABLE_NAME = "new_friends_msgs";
	public static final String COLUMN_NAME_FROM = "username";

	private final SQLiteDatabase db;

	public InviteMessgeDao(Context context) {
		db = context.openOrCreateDatabase("invite_msg.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_NAME_FROM + " TEXT, groupid TEXT, reason TEXT, status INTEGER, time TEXT)");
	}

	/** 删除某人发来的申请消息 */
	public void deleteMessage(String from) {
		db.delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[] { from });
	}
}
