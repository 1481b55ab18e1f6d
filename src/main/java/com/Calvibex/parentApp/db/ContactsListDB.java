/*
 * Caches contact lists in the contactslist table. The _group column separates teachers (1),
 * classmates (2) and friends (3), and sid ties each row to the owning account. Each insert method
 * writes a whole list inside one transaction, and each getter reads back one group for one sid.
 * The inserted group value comes from the entity's getGroup, so a getter finds a row only if that
 * value matches its code. Inserts never remove earlier rows, so inserting the same list twice
 * stores every contact twice.
 */
package com.Calvibex.parentApp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.Calvibex.parentApp.entrys.Classmate;
import com.Calvibex.parentApp.entrys.Friend;
import com.Calvibex.parentApp.entrys.Teacher;

import java.util.ArrayList;

public class ContactsListDB {
	private SQLiteHelper openHelper;

	public ContactsListDB(Context context) {
		openHelper = new SQLiteHelper(context);
	}

	//插入老师
	public void insertTeacherlist(ArrayList<Teacher> list) { 
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// Running the batch in one transaction makes it all-or-nothing. If any step throws,
		// setTransactionSuccessful is skipped, and endTransaction in finally rolls back every row
		// of this list.
		db.beginTransaction();  
		try {  
		    for (Teacher t : list) {
		    	ContentValues values=new ContentValues();
		    	values.put("id", t.getUid());
		    	values.put("name", t.getTruename());
		    	values.put("sex", t.getSex());
		    	values.put("image", t.getImageurl());
		    	values.put("_group",t.getGroup());
		    	values.put("sid", t.getSid());
		    	db.insert("contactslist", null, values);
			}
		    db.setTransactionSuccessful();  
		   
		  } catch (Exception e) { 
			  // The exception is logged and not rethrown, so the caller returns normally even when
			  // the batch was rolled back.
			  Log.i("ContactsListDB", e.getMessage());
		  } finally {  
			  db.endTransaction(); 
		  }
		db.close();
	}
	//插入同学
	public void insertClassMatelist(ArrayList<Classmate> list) { 
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction(); 
		try {  
		    for (Classmate t : list) {
		    	ContentValues values=new ContentValues();
		    	values.put("id", t.getUid());
		    	values.put("name", t.getBabyname());
		    	values.put("sex", t.getSex());
		    	values.put("image", t.getImageurl());
		    	values.put("_group",t.getGroup());
		    	// For classmates, the owning account id comes from getCurruid rather than getSid.
		    	values.put("sid", t.getCurruid());
		    	db.insert("contactslist", null, values);
		    	}
			   db.setTransactionSuccessful(); 
		  } catch (Exception e) {  
			  Log.i("ContactsListDB", e.getMessage()); 
		  } finally {  
			  db.endTransaction(); 
		  }
			 
		db.close();
	}
	//插入好友
	public void insertFriendlist(ArrayList<Friend> list) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		  db.beginTransaction(); 
		  try {  
		    for (Friend t : list) {
		    	ContentValues values=new ContentValues();
		    	// For friends, getFriendID supplies the contact id stored in the id column.
		    	values.put("id", t.getFriendID());
		    	values.put("name", t.getBabyname());
		    	values.put("sex", t.getSex());
		    	values.put("image", t.getImageurl());
		    	values.put("_group",t.getGroup());
		    	values.put("sid", t.getSid());
		    	db.insert("contactslist", null, values);
		    	}
			   db.setTransactionSuccessful(); 
		  } catch (Exception e) {  
			  Log.i("ContactsListDB", e.getMessage()); 
		  } finally {  
			  db.endTransaction(); 
		  }
		db.close();
	}
	
	//获得老师列表
	public ArrayList<Teacher> getTeacherList(String sid) {  
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Group code 1 selects teacher rows. The row's sid is not copied into the Teacher it
		// builds.
		Cursor cu=db.rawQuery("select * from contactslist where _group=? and sid=?", new String[]{"1",sid});
		ArrayList<Teacher> list=new ArrayList<Teacher>();
		Teacher th;
		while(cu.moveToNext()){
			th=new Teacher();
			th.setUid(cu.getString(cu.getColumnIndex("id")));
			th.setTruename(cu.getString(cu.getColumnIndex("name")));
			th.setSex(cu.getString(cu.getColumnIndex("sex")));
			th.setImageurl(cu.getString(cu.getColumnIndex("image")));
			th.setGroup(cu.getInt(cu.getColumnIndex("_group")));
			list.add(th);
		}
		cu.close();
		db.close();
		return list;  
	}
	
	//获得同学列表
	public ArrayList<Classmate> getClassmatesList(String sid){  
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Group code 2 selects classmate rows, and rows are mapped in the same way as teachers.
		Cursor cu=db.rawQuery("select * from contactslist where _group=? and sid=?", new String[]{"2",sid});
		ArrayList<Classmate> list=new ArrayList<Classmate>();
		Classmate th;
		while(cu.moveToNext()){
			th=new Classmate();
			th.setUid(cu.getString(cu.getColumnIndex("id")));
			th.setBabyname(cu.getString(cu.getColumnIndex("name")));
			th.setSex(cu.getString(cu.getColumnIndex("sex")));
			th.setImageurl(cu.getString(cu.getColumnIndex("image")));
			th.setGroup(cu.getInt(cu.getColumnIndex("_group")));
			list.add(th);
		}
		cu.close();
		db.close();
		return list;  
	}
	
	//获得好友列表
	public ArrayList<Friend> getFriendList(String sid){  
		SQLiteDatabase db = openHelper.getReadableDatabase();
		// Group code 3 selects friend rows, and the id column fills friendID.
		Cursor cu=db.rawQuery("select * from contactslist where _group=? and sid=?", new String[]{"3",sid});
		ArrayList<Friend> list=new ArrayList<Friend>();
		Friend th;
		while(cu.moveToNext()){
			th=new Friend();
			th.setFriendID(cu.getString(cu.getColumnIndex("id")));
			th.setBabyname(cu.getString(cu.getColumnIndex("name")));
			th.setSex(cu.getString(cu.getColumnIndex("sex")));
			th.setImageurl(cu.getString(cu.getColumnIndex("image")));
			th.setGroup(cu.getInt(cu.getColumnIndex("_group")));
			list.add(th);
		}
		cu.close();
		db.close();
		return list;  
	}
	
	//获得某人头像地址
	public String getImgurlByRid(String sid,String rid){
		// Stays null when no row matches. If several rows match, for example a contact inserted
		// twice, the loop keeps the last one read.
		String url=null;
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cu=db.rawQuery("select image from contactslist where sid=? and id=?", new String[]{sid,rid});
		while(cu.moveToNext()){
			url=cu.getString(cu.getColumnIndex("image"));
		}
		cu.close();
		db.close();
		return url;
	}
}
