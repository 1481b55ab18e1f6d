/*
 * Buffers chat messages in outlinerecord, a table with the same columns as chatcontent, with every
 * query scoped by the owner's sid. Messages come in one at a time through addRecord or as a batch
 * through insertList. getAllCount gives their total, getRecordByRid returns one sender's messages,
 * and getOutHistory turns each buffered message into a ChatHistory. deleteByRid and deleteBySid
 * remove them by sender or by owner.
 */
package com.Calvibex.parentApp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.Calvibex.parentApp.entrys.Chat;
import com.Calvibex.parentApp.entrys.ChatHistory;

import java.util.ArrayList;

/**
 * 用户离线时存储聊天记录
 * @ClassName: OutLineRecordDB  
 */
public class OutLineRecordDB {
	private SQLiteHelper oHelper;
	public OutLineRecordDB(Context context){
		oHelper=new SQLiteHelper(context);
	}
	/**
	 * 存储一条记录
	 * @param chat
	 */
	public void addRecord(Chat chat){
		SQLiteDatabase db=oHelper.getWritableDatabase();
		ContentValues value=new ContentValues();
		value.put("sid", chat.getSId());
		value.put("rid", chat.getRId());
		value.put("rn", chat.getRName());
		value.put("content", chat.getContent());
		value.put("type", chat.getType());
		value.put("sor", chat.getSendOrRecieve());
		value.put("time", chat.getTime());
		value.put("flag", chat.getFlag());
		db.insert("outlinerecord", null, value);
		db.close();
	}
	/**
	 * 根据rid删除记录
	 * @param rid
	 */
	public void deleteByRid(String rid,String sid){
		SQLiteDatabase db=oHelper.getWritableDatabase();
		// Removes every buffered message from this rid for this owner. Messages from other senders
		// stay.
		db.delete("outlinerecord", "rid=? and sid=?", new String[]{rid,sid});
		Log.i("OutLineRecordDB", "删除记录"+sid+";"+rid);
		db.close();
	}
	/**
	 * 根据自己的id删除
	 * @param sid
	 */
	public void deleteBySid(String sid){
		SQLiteDatabase db=oHelper.getWritableDatabase();
		// Clears the owner's whole buffer, so getAllCount for the same sid returns 0 afterwards.
		db.delete("outlinerecord", " sid=?", new String[]{sid});
		db.close();
	}
	/** 
	 * @Title: getAllCount 
	 * @Description: 获得总的未接消息数 
	 * @return int
	 */ 
	public int getAllCount(String sid){
		SQLiteDatabase db=oHelper.getReadableDatabase();
		// The count comes from loading the matching rows into a cursor and calling getCount. For
		// example, three messages from one sender and two from another give 5.
		Cursor c=db.rawQuery("select * from outlinerecord where sid=?", new String[]{sid});
		int count=c.getCount();
		c.close();
		db.close();
		return count;
	}
	/**
	 * 根据rid获得聊天记录
	 * @param rid
	 * @return
	 */
	public ArrayList<Chat> getRecordByRid(String rid,String sid){
		SQLiteDatabase db=oHelper.getReadableDatabase();
		// Columns are read by name, so their order in the table does not matter here.
		Cursor cu=db.rawQuery("select * from outlinerecord where rid=? and sid=?", new String[]{rid,sid});
		ArrayList<Chat> list=new ArrayList<Chat>();
		Chat chat;
		while(cu.moveToNext()){
			chat=new Chat();
			chat.setSId(cu.getString(cu.getColumnIndex("sid")));
			chat.setRId(cu.getString(cu.getColumnIndex("rid")));
			chat.setRName(cu.getString(cu.getColumnIndex("rn")));
			chat.setContent(cu.getString(cu.getColumnIndex("content")));
			chat.setType(cu.getInt(cu.getColumnIndex("type")));
			chat.setTime(cu.getString(cu.getColumnIndex("time")));
			chat.setSendOrRecieve(cu.getInt(cu.getColumnIndex("sor")));
			chat.setFlag(cu.getInt(cu.getColumnIndex("flag")));
			list.add(chat);
		}
		cu.close();
		db.close();
		return list;
	}
	/**
	 * 将list插入到数据库中
	 * @param c
	 */
	public void insertList(ArrayList<Chat> c){
		SQLiteDatabase db=oHelper.getWritableDatabase();
		  // One transaction makes the batch all-or-nothing. If any step throws,
		  // setTransactionSuccessful is skipped and endTransaction rolls back the whole list.
		  db.beginTransaction(); 
		  try { 
		    for (Chat chat : c) {
		    	ContentValues value=new ContentValues();
				value.put("sid", chat.getSId());
				value.put("rid", chat.getRId());
				value.put("rn", chat.getRName());
				value.put("content", chat.getContent());
				value.put("type", chat.getType());
				value.put("sor", chat.getSendOrRecieve());
				value.put("time", chat.getTime());
				value.put("flag", chat.getFlag());
		    	db.insert("outlinerecord", null, value);
		    	}
			   db.setTransactionSuccessful(); 
		  } catch (Exception e) {
			  // The exception is only logged, so the caller cannot tell that the batch was rolled
			  // back.
			  Log.i("OutLineRecordDB", e.getMessage()); 
		  } finally {  
			  db.endTransaction(); 
		  }
		db.close();
	}
	
	/**
	 * 获得离线消息,并转换成ChatHistory
	 * @return
	 */
	public ArrayList<ChatHistory> getOutHistory(String sid){
		// Produces one ChatHistory per buffered message, not per sender, so two messages from the
		// same rid give two entries. imgurl stays unset because the table has no such column.
		SQLiteDatabase db=oHelper.getReadableDatabase();
		Cursor cu=db.rawQuery("select * from outlinerecord where sid=? ", new String[]{sid});
		ArrayList<ChatHistory> list=new ArrayList<ChatHistory>();
		ChatHistory chat;
		while(cu.moveToNext()){
			chat=new ChatHistory();
			chat.setSid(cu.getString(cu.getColumnIndex("sid")));
			chat.setRid(cu.getString(cu.getColumnIndex("rid")));
			chat.setRname(cu.getString(cu.getColumnIndex("rn")));
			chat.setLastContent(cu.getString(cu.getColumnIndex("content")));
			chat.setLastTime(cu.getString(cu.getColumnIndex("time")));
			chat.setType(cu.getInt(cu.getColumnIndex("type")));
			list.add(chat);
		}
		cu.close();
		db.close();
		return list;
	}
}
