/*
 * Stores conversation summaries in historyrecord, found by the other party's rid and the owner's
 * sid. Each row holds the name, avatar url, and the last message's text, time and type. addHistory
 * always inserts a new row. updateHistory changes only the last-message fields of rows that
 * already exist, and deletions work on one rid or on a whole sid.
 */
package com.Calvibex.parentApp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.Calvibex.parentApp.entrys.ChatHistory;

import java.util.ArrayList;

public class HistoryDB {
	//DB_TABLE
	private final String TABLE="historyrecord";
	private SQLiteHelper helper;
	private final String RID="rid";
	private final String RN="rn";
	private final String LC="lc";
	/**
	 * The LT constant names the column ls, matching the schema in SQLiteHelper.
	 */
	private final String LT="ls";
	private final String IMG="imgurl";
	private final String SID="sid";
	private final String TYPE="type";
	public HistoryDB(Context c){
		helper=new SQLiteHelper(c);
	}
	
	public void addHistory(ChatHistory h){
		SQLiteDatabase db=helper.getWritableDatabase();
		ContentValues cv=new ContentValues();
		cv.put(RID, h.getRid());
		cv.put(RN, h.getRname());
		cv.put(LC, h.getLastContent());
		cv.put(LT, h.getLastTime());
		cv.put(IMG, h.getImgurl());
		cv.put(SID, h.getSid());
		cv.put(TYPE, h.getType());
		// rn, lc and imgurl are NOT NULL in the schema. A null in any of them makes insert return
		// -1 without throwing, and no row is added.
		db.insert(TABLE, null, cv);
		Log.i("HistoryDB", "插入记录："+h.getRid()+h.getRname()+h.getImgurl()+h.getSid()+h.getType());
		db.close();
	}
	
	/**
	 * Changes only lc, ls and type, so the name and avatar keep their first inserted values. Every
	 * row with this rid and sid is updated, and none is created when no row exists.
	 */
	public void updateHistory(ChatHistory h){
		SQLiteDatabase db=helper.getWritableDatabase();
		ContentValues cv=new ContentValues();
		cv.put(LC, h.getLastContent());
		cv.put(LT, h.getLastTime());
		cv.put(TYPE, h.getType());
		db.update(TABLE, cv, RID+"=? and "+SID+"=?", new String[]{h.getRid(),h.getSid()});
		db.close();
	}
	
	public ArrayList<ChatHistory> getHistoryList(String sid){
		SQLiteDatabase db=helper.getReadableDatabase();
		ArrayList<ChatHistory> list=new ArrayList<ChatHistory>();
		// sid is bound as an argument, and only the constant table and column names are
		// concatenated. No ORDER BY is given.
		Cursor cu=db.rawQuery("select * from "+TABLE+" where "+SID+"=?", new String[]{sid});
		ChatHistory ch;
		while(cu.moveToNext()){
			ch=new ChatHistory();
			ch.setRid(cu.getString(cu.getColumnIndex(RID)));
			ch.setRname(cu.getString(cu.getColumnIndex(RN)));
			ch.setLastContent(cu.getString(cu.getColumnIndex(LC)));
			ch.setLastTime(cu.getString(cu.getColumnIndex(LT)));
			ch.setImgurl(cu.getString(cu.getColumnIndex(IMG)));
			ch.setSid(cu.getString(cu.getColumnIndex(SID)));
			ch.setType(cu.getInt(cu.getColumnIndex(TYPE)));
			list.add(ch);
		}
		cu.close();
		db.close();
		return list;
	}
	
	public void deleteHistoryByRid(String rid,String sid){
		SQLiteDatabase db=helper.getWritableDatabase();
		db.delete(TABLE, RID+"=? and "+SID+"=?", new String[]{rid,sid});
		db.close();
	}
	
	public void deleteAllHistory(String sid){
		SQLiteDatabase db=helper.getWritableDatabase();
		// Clears only this owner's summaries, leaving rows of other sids in place.
		db.delete(TABLE, SID+"=?", new String[]{sid});
		db.close();
	}
}
