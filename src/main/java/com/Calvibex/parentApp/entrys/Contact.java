/*
 * Plain holder for one contact's fields, all Strings, with a getter and setter for each and no
 * other logic. Fields start as null, and nothing here checks or converts values, so callers must
 * handle null.
 */
package com.Calvibex.parentApp.entrys;

/**
 * 通讯录中的一个联系人（ContactGroup.classbaby）
 */
public class Contact {
	private String uid;
	private String n_id;
	private String truename;
	private String imageurl;
	private String sex;
	private String popedom;
	private String huiyuan;

	public String getUid() {
		return uid;
	}

	public String getN_id() {
		return n_id;
	}

	public String getTruename() {
		return truename;
	}

	public String getImageurl() {
		return imageurl;
	}

	public String getSex() {
		return sex;
	}

	public String getPopedom() {
		return popedom;
	}

	public String getHuiyuan() {
		return huiyuan;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setN_id(String n_id) {
		this.n_id = n_id;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setPopedom(String popedom) {
		this.popedom = popedom;
	}

	public void setHuiyuan(String huiyuan) {
		this.huiyuan = huiyuan;
	}
}
