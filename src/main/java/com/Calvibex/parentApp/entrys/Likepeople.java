/*
 * Records one like on a diary entry: the diary id, the liker's uid and name, a curruid and an
 * image URL. Annotated fields map to the likepeople table through xUtils, keyed by the int id
 * column. It implements Parcelable so Diary can carry its like list across components. The Parcel
 * constructor reads the six values in the order writeToParcel writes them.
 */
package com.Calvibex.parentApp.entrys;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "likepeople")
public class Likepeople implements Parcelable {
	@Id(column = "id")
	private int id;
	@Column(column = "diaryid")
	private String diaryid;
	@Column(column = "uid")
	String uid;
	@Column(column = "uname")
	String uname;
	@Column(column = "curruid")
	private String curruid;
	@Column(column = "imageurl")
	private String imageurl;
	
	
	public Likepeople() {
		super();
	}

	/**
	 * Leaves id at 0; only the other five values are taken.
	 */
	public Likepeople(String diaryid, String uid, String uname, String curruid,
			String imageurl) {
		super();
		this.diaryid = diaryid;
		this.uid = uid;
		this.uname = uname;
		this.curruid = curruid;
		this.imageurl = imageurl;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	/**
	 * Must mirror writeToParcel: id as an int first, then the five Strings in the same order, or
	 * each later value lands in the wrong field.
	 */
	public Likepeople(Parcel in){
		super();
		this.id=in.readInt();
		this.diaryid=in.readString();
		this.uid=in.readString();
		this.uname=in.readString();
		this.curruid=in.readString();
		this.imageurl=in.readString();
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(diaryid);
		dest.writeString(uid);
		dest.writeString(uname);
		dest.writeString(curruid);
		dest.writeString(imageurl);
	}
	/**
	 * Diary relies on this when it reads its zan list with readArrayList.
	 */
	public static final Parcelable.Creator<Likepeople> CREATOR=new Creator<Likepeople>() {
		
		@Override
		public Likepeople[] newArray(int size) {
			return new Likepeople[size];
		}
		
		@Override
		public Likepeople createFromParcel(Parcel source) {
			return new Likepeople(source);
		}
	};

	public String getCurruid() {
		return curruid;
	}

	public String getDiaryid() {
		return diaryid;
	}

	public int getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public void setCurruid(String curruid) {
		this.curruid = curruid;
	}

	public void setDiaryid(String diaryid) {
		this.diaryid = diaryid;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

}
