/*
 * Row model for the "Classmate" table, holding a child's name, sex, image address, class id, a
 * group number and two user ids (uid and curruid), with an int primary key; accessors store values
 * unchanged.
 */
package com.Calvibex.parentApp.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "Classmate")
public class Classmate {
	@Id
	private int id;
	@Column(column = "uid")
	private String uid;
	@Column(column = "imageurl")
	private String imageurl;
	@Column(column = "babyname")
	private String babyname;
	@Column(column = "sex")
	private String sex;
	@Column(column = "classid")
	private String classid;
	/**
	 * Stored in the column "_group" rather than "group", which is a reserved word in SQL.
	 */
	@Column(column = "_group")
	private int group;

	
	
	public String getClassid() {
		return classid;
	}

	public void setClassid(String classId) {
		classid = classId;
	}

	public String getBabyname() {
		return babyname;
	}

	public String getCurruid() {
		return curruid;
	}

	

	public int getGroup() {
		return group;
	}

	public int getId() {
		return id;
	}

	public String getImageurl() {
		return imageurl;
	}

	public String getSex() {
		return sex;
	}

	public String getUid() {
		return uid;
	}

	public void setBabyname(String babyname) {
		this.babyname = babyname;
	}

	public void setCurruid(String curruid) {
		this.curruid = curruid;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Declared after its accessors but mapped like the other fields, to the curruid column.
	 */
	@Column(column = "curruid")
	private String curruid; 

}
