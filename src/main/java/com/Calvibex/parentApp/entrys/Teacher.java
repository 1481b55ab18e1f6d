/*
 * A teacher contact stored by the xUtils database layer in table Teacher, one column per annotated
 * field. Rows of several local users share the table, so setCurruid must be filled before saving,
 * or queries and deletes by user will not find the row. The primary key id has no accessor here.
 * classid and curruid can be set but not read through this class.
 */
package com.Calvibex.parentApp.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 老师，由 xUtils 存在表 "Teacher"。curruid 记录是哪个本机用户的通讯录，查询和删除都按 curruid。
 */
@Table(name = "Teacher")
public class Teacher {
	@Id
	private int id;
	/**
	 * uid belongs to the teacher, while curruid further down names the local user who owns the
	 * row.
	 */
	@Column(column = "uid")
	private String uid;
	@Column(column = "truename")
	private String truename;
	@Column(column = "imageurl")
	private String imageurl;
	@Column(column = "sex")
	private String sex;
	@Column(column = "sid")
	private String sid;
	@Column(column = "classid")
	private String classid;
	@Column(column = "curruid")
	private String curruid;
	/**
	 * GROUP 是 SQL 关键字，列名用 "_group"。
	 */
	@Column(column = "_group")
	private int group;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public void setCurruid(String curruid) {
		this.curruid = curruid;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}
}
