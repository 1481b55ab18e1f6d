/*
 * Opens the app's single SQLite file lbb_db at schema version 1 and creates the four tables the db
 * classes use. Each db class builds its own instance, but all of them open the same file.
 */
package com.Calvibex.parentApp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper{
	private static final String DATABASE="lbb_db";
	public SQLiteHelper(Context context) {
		// Raising this version number makes the framework call onUpgrade on existing databases.
		// onCreate runs only when the file does not exist yet.
		super(context, DATABASE, null, 1);
	}

	/**
	 * IF NOT EXISTS keeps each statement from failing when its table is already there. chatcontent
	 * and outlinerecord share identical columns, so a Chat maps onto either. The contactslist
	 * column type String is not a standard SQLite type name, so SQLite gives those columns numeric
	 * affinity.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建历史记录
		db.execSQL("CREATE table IF NOT EXISTS historyrecord(_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
				"sid text not null," +
				"rid text not null," +
				"rn text not null," +
				"lc text not null," +
				"ls varchar(20)," +
				"type INTEGER," +
				"imgurl text not null"+")");
		//创建聊天记录
		db.execSQL("CREATE table IF NOT EXISTS chatcontent(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"sid text not null," +
				"rid varchar(15)," +
				"rn varchar(20)," +
				"content text," +
				"time text," +
				"type INTEGER," +
				"sor INTEGER," +
				"flag INTEGER" +
				")");
		//创建通讯录
		db.execSQL("CREATE table IF NOT EXISTS contactslist(_id Integer primary key autoincrement," +
				"sid text not null," +
				"id String not null," +
				" name String ," +
				"sex String ," +
				"image String ," +
				"_group integer)");
		//离线记录表
		db.execSQL("CREATE table IF NOT EXISTS outlinerecord(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"sid text not null," +
				"rid varchar(15)," +
				"rn varchar(20)," +
				"content text," +
				"time text," +
				"type INTEGER," +
				"sor INTEGER," +
				"flag INTEGER" +
				")");
	}

	/**
	 * With the version fixed at 1 in the constructor, this empty method is not triggered by the
	 * code shown.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		
	}

}
