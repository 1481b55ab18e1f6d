/*
 * Keeps the logged-in user's profile in the logininfo table through xUtils annotations, keyed by
 * the String uid. Besides name, role, sex and avatar, it stores the nursery and class the user
 * belongs to, a password, an n_id and membership data. Every value, including the membership flag
 * and end date, is held as a String. Callers therefore compare text such as "1" rather than
 * numbers, and parse dates themselves.
 */
package com.Calvibex.parentApp.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "logininfo")
public class LoginInfo {
    @Id
    private String uid;//用户ID
    @Column(column = "ComName")
    private String ComName;//托儿所名称
    @Column(column = "uname")
    private String uname;//用户姓名
    @Column(column = "userflag")
    private String userflag;//身份
    /**
     * Stored as given into its own column; nothing here hashes or transforms it.
     */
    @Column(column = "password")
    private String password;//用户密码密码
    @Column(column = "classid")
    private String classid;//所在班级ID
    @Column(column = "classname")
    private String classname;//所在班级
    @Column(column = "sex")
    private String sex;//用户的性别
    @Column(column = "comid")
    private String comid;//托儿所的ID
    @Column(column = "imageurl")
    private String imageurl;//用户的头像
    @Column(column = "n_id")
    private String n_id;//用户本地通信的ID
    @Column(column = "huiyuan")
    private String huiyuan; //用户是否为会员0表示非会员，1表示会员
    
    @Column(column = "huiyuanendtime")
    private String huiyuanendtime;//用户会员结束日期
    
    

	/**
	 * Returns the raw membership flag as text, with "0" and "1" the values named in the field
	 * comment, and null before it is set.
	 */
	public String getHuiyuan() {
		return huiyuan;
	}

	public void setHuiyuan(String huiyuan) {
		this.huiyuan = huiyuan;
	}

	public String getHuiyuanendtime() {
		return huiyuanendtime;
	}

	public void setHuiyuanendtime(String huiyuanendtime) {
		this.huiyuanendtime = huiyuanendtime;
	}

	public String getN_id() {
        return n_id;
    }

    public void setN_id(String n_id) {
        this.n_id = n_id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getClassid() {
		return classid;
	}

	public String getClassname() {
		return classname;
	}

	public String getComName() {
		return ComName;
	}

	public String getComid() {
		return comid;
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

	public String getUname() {
		return uname;
	}

	public String getUserflag() {
		return userflag;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public void setComName(String ComName) {
		this.ComName = ComName;
	}

	public void setComid(String comid) {
		this.comid = comid;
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

	public void setUname(String uname) {
		this.uname = uname;
	}

	public void setUserflag(String userflag) {
		this.userflag = userflag;
	}
}
