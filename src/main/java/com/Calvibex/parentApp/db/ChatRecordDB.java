/*
 * Writes, reads and deletes chat messages in the chatcontent table that SQLiteHelper creates. Each
 * Chat field goes to one column: rn holds the name and sor the send-or-receive value. Every method
 * gets a fresh handle from the helper and closes it before returning, so no connection stays open
 * between calls.
 */
package com.Calvibex.parentApp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.Calvibex.parentApp.entrys.Chat;

import java.util.ArrayList;

public class ChatRecordDB {

    private SQLiteHelper dbhelper;
    public ChatRecordDB(Context c){
        dbhelper=new SQLiteHelper(c);
    }
    /**
     * Inserts one row per Chat, each as a separate statement with no transaction around them. An
     * empty list just opens and closes the database. SQLiteDatabase.insert reports a failure by
     * returning -1 rather than throwing, and the result is not checked.
     */
    public void addChatRecord(ArrayList<Chat> records){
        SQLiteDatabase db=dbhelper.getWritableDatabase();
        ContentValues value;
        for (Chat chat : records) {
            value=new ContentValues();
            value.put("rid", chat.getRId());
            value.put("rn", chat.getRName());
            value.put("sid", chat.getSId());
            value.put("content", chat.getContent());
            value.put("time", chat.getTime());
            value.put("type", chat.getType());
            value.put("flag",chat.getFlag());
            value.put("sor",chat.getSendOrRecieve());
            db.insert("chatcontent", null, value);
        }
        db.close();
    }

    public void addSingleRecord(Chat chat){
        SQLiteDatabase db=dbhelper.getWritableDatabase();
        ContentValues value=new ContentValues();
        value.put("rid", chat.getRId());
        value.put("rn", chat.getRName());
        value.put("sid", chat.getSId());
        value.put("content", chat.getContent());
        value.put("time", chat.getTime());
        value.put("type", chat.getType());
        value.put("flag",chat.getFlag());
        value.put("sor",chat.getSendOrRecieve());
        db.insert("chatcontent", null, value);
        Log.i("ChatRecordDB", "插入聊天记录："+chat.getContent());
        db.close();
    }

    /**
     * Both ids must match exactly. The query has no ORDER BY, so rows come back in the order
     * SQLite yields them. When nothing matches, the result is an empty list, not null.
     */
    public ArrayList<Chat> getChatRecord(String rid,String sid){
        SQLiteDatabase db=dbhelper.getReadableDatabase();
        Cursor c=db.rawQuery("select * from chatcontent where rid=? and sid=?", new String[]{rid,sid});
        ArrayList<Chat> records=new ArrayList<Chat>();
        Chat chat;
        while(c.moveToNext()){
            chat=new Chat();
            chat.setSId(c.getString(c.getColumnIndex("sid")));
            chat.setRId(c.getString(c.getColumnIndex("rid")));
            chat.setRName(c.getString(c.getColumnIndex("rn")));
            chat.setContent(c.getString(c.getColumnIndex("content")));
            chat.setTime(c.getString(c.getColumnIndex("time")));
            chat.setSendOrRecieve(c.getInt(c.getColumnIndex("sor")));
            chat.setFlag(c.getInt(c.getColumnIndex("flag")));
            chat.setType(c.getInt(c.getColumnIndex("type")));
            records.add(chat);
        }
        c.close();
        db.close();
        return records;
    }

    public void deleteAllRecord(){
        SQLiteDatabase db=dbhelper.getWritableDatabase();
        // A null where clause removes every row for every sid, not only the current user's rows.
        db.delete("chatcontent", null, null);
        db.close();
    }

    public void deleteRecord(Chat chat){
        SQLiteDatabase db=dbhelper.getWritableDatabase();
        // A row is identified by sender, receiver and time together. Every row that shares all
        // three values is removed in one call.
        db.delete("chatcontent", "sid=? and rid=? and time=?", new String[]{chat.getSId(),chat.getRId(),chat.getTime()});
        db.close();
    }

}
