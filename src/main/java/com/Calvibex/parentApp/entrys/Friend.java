/*
 * Maps one friend record to a row of the Friend table through xUtils annotations, with the int id
 * field as the key. Each row ties the owner's uid to a friend's ID, name, sex, avatar, sid,
 * classid and group.
 */
package com.Calvibex.parentApp.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "Friend")
public class Friend {
	@Id
	private int id;
	@Column(column = "uid")
	private String uid;// 自己的uid
	@Column(column = "friendID")
	private String friendID;// 好友的Id
	@Column(column = "babyname")
	private String babyname;// 好友的名字
	@Column(column = "Sex")
	private String Sex;// 好友的性别
	@Column(column = "sid")
	private String sid;// 班级的id
    @Column(column = "classid")
    private String classid;
	@Column(column = "imageurl")
	private String imageurl;// 好友的imageurl
	/**
	 * Stored under the column _group while the field and accessors use group, so raw queries must
	 * use the column name; an unset value reads as 0.
	 */
	@Column(column = "_group")
	private int group;// 好友的分组

	public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getBabyname() {
		return babyname;
	}

	public String getFriendID() {
		return friendID;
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
		return Sex;
	}

	public String getSid() {
		return sid;
	}

	public String getUid() {
		return uid;
	}

	public void setBabyname(String babyname) {
		this.babyname = babyname;
	}

	public void setFriendID(String friendID) {
		this.friendID = friendID;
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

	public void setSex(String Sex) {
		this.Sex = Sex;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
