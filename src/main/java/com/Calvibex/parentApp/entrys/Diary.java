/*
 * Holds one diary feed entry: text, type code, author, media links, and its like and comment
 * lists. Annotated fields map to columns of the diary table through the xUtils database layer,
 * with the String ID as the key. The class also implements Parcelable so an entry can be passed
 * between Android components. The Parcel constructor reads the values back in exactly the order
 * writeToParcel writes them, so the two must change together. The pinglun comment list is not
 * written to the parcel, so a copy rebuilt from one has it null.
 */
package com.Calvibex.parentApp.entrys;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.List;

@Table(name = "diary")
public class Diary implements Parcelable {
	@Id
	private String ID; 
	public Diary() {

	}

	/**
	 * Reads values in the same order as writeToParcel; adding, removing or reordering a field on
	 * one side without the other shifts every later value into the wrong field.
	 */
	public Diary(Parcel in) {
		this.Nid = in.readString();
		this.ID = in.readString();
		this.BabyID = in.readString();
		this.Title = in.readString();
		this.Flag = in.readString();
		this.Content = in.readString();
		this.LastTime = in.readString();
		this.n_Type = in.readString();
		this.uname = in.readString();
		this.imageurl = in.readString();
		// writeList stored each Likepeople in its Parcelable form, and the Likepeople class loader
		// lets them be rebuilt; a list written as null comes back null.
		this.zan = in.readArrayList(Likepeople.class.getClassLoader());
		this.isZan = in.readString();
		this.uid=in.readString();
		this.url = in.readString();
		this.slurl = in.readString();

	}

	/**
	 * Android uses this to rebuild entries from a Parcel, including when a Diary sits inside an
	 * Intent or Bundle.
	 */
	public static final Parcelable.Creator<Diary> CREATOR = new Parcelable.Creator<Diary>() {
		@Override
		public Diary createFromParcel(Parcel in) {
			return new Diary(in);
		}

		public Diary[] newArray(int size) {
			return new Diary[size];
		}

	};

	public String getSlurl() {
		return slurl;
	}

	public void setSlurl(String slurl) {
		this.slurl = slurl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	private List<Likepeople> zan;// 赞列表
	@Column(column = "Nid")
	private String Nid;// --文章id

	@Column(column = "BabyID")
	private String BabyID;// --baby的ID
	@Column(column = "Title")
	private String Title;// 发布人姓名
	public void setTitle(String title) {
		Title = title;
	}

	@Column(column = "Flag")
	private String Flag;
	@Column(column = "Content")
	private String Content;// --内容
	@Column(column = "LastTime")
	private String LastTime;// --发布时间
	/**
	 * The type code is kept as a String, so compare it against "0", "2" and so on, not against
	 * ints.
	 */
	@Column(column = "n_Type")
	private String n_Type;// 0 老师发的   2 家长传的照片  3 老师传的视频  4 托儿所照片和视频  5 宝贝本的信 6 宝宝指数
	@Column(column = "uname")
	private String uname;// --发布人姓名

	public String getFlag() {
		return Flag;
	}

	public void setFlag(String flag) {
		Flag = flag;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Column(column = "imageurl")
	private String imageurl;// --宝宝头像
	private List<BBSComment> pinglun;
	private String isZan;// 0 表示还未点赞 ，1 表示已经点赞

	@Column(column = "uid")
	private String uid;
	@Column(column = "url")
	private String url;
	@Column(column = "slurl")
	private String slurl;

	public String getIsZan() {
		return isZan;
	}

	public void setIsZan(String isZan) {
		this.isZan = isZan;
	}

	public String getNid() {
		return Nid;
	}

	public void setNid(String nid) {
		Nid = nid;
	}

	public String getId() {
		return ID;
	}

	public void setId(String id) {
		this.ID = id;
	}

	public String getBabyid() {
		return BabyID;
	}

	public void setBabyid(String babyid) {
		this.BabyID = babyid;
	}

	public String getTitle() {
		return Title;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		this.Content = content;
	}

	/**
	 * Reads and writes the LastTime field; the method name differs from the field name.
	 */
	public String getWdate() {
		return LastTime;
	}

	public void setWdate(String wdate) {
		this.LastTime = wdate;
	}

	public String getN_Type() {
		return n_Type;
	}

	public void setN_Type(String n_Type) {
		this.n_Type = n_Type;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public List<BBSComment> getPinglun() {
		return pinglun;
	}

	public void setPinglun(List<BBSComment> pinglun) {
		this.pinglun = pinglun;
	}

	public List<Likepeople> getZan() {
		return zan;
	}

	public void setZan(List<Likepeople> zan) {
		this.zan = zan;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Nid);
		dest.writeString(ID);
		dest.writeString(BabyID);
		dest.writeString(Title);
		dest.writeString(Flag);
		dest.writeString(Content);
		dest.writeString(LastTime);
		dest.writeString(n_Type);
		dest.writeString(uname);
		dest.writeString(imageurl);
		dest.writeList(zan);
		dest.writeString(isZan);
		dest.writeString(uid);
		dest.writeString(url);
		dest.writeString(slurl);

	}

	@Override
	public String toString() {
		// Falls back to Object's default of class name and hash, so it shows no field values.
		return super.toString();
	}

}
