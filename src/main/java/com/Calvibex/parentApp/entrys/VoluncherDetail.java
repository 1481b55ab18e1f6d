/*
 * One voucher with its creation time, expireday and three rule lists, passed between screens as a
 * Parcelable. The Parcel carries three strings, three lists of VoluncherGz and one byte for check.
 * The constructor must read these in the same sequence that writeToParcel writes them. check is
 * the only field that can change after creation.
 */
package com.Calvibex.parentApp.entrys;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 一张优惠券；check 表示下单时是否选用
 */
public class VoluncherDetail implements Parcelable {
	private String id;
	private String creattime;// yyyy-MM-dd HH:mm:ss
	private String expireday;// 有效天数
	private List<VoluncherGz> gz1;
	private List<VoluncherGz> gz2;
	private List<VoluncherGz> gz3;
	private boolean check;

	public VoluncherDetail() {
	}

	public VoluncherDetail(Parcel in) {
		// 读取顺序与 writeToParcel 一致
		id = in.readString();
		creattime = in.readString();
		expireday = in.readString();
		// VoluncherGz is Serializable, so writeList stores each rule as a serialized object and
		// this class loader reads it back. A null list stays null.
		gz1 = in.readArrayList(VoluncherGz.class.getClassLoader());
		gz2 = in.readArrayList(VoluncherGz.class.getClassLoader());
		gz3 = in.readArrayList(VoluncherGz.class.getClassLoader());
		check = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(creattime);
		dest.writeString(expireday);
		dest.writeList(gz1);
		dest.writeList(gz2);
		dest.writeList(gz3);
		// check travels as one byte, 1 for true and 0 for false. The constructor treats any
		// nonzero byte as true.
		dest.writeByte((byte) (check ? 1 : 0));
	}

	public static final Parcelable.Creator<VoluncherDetail> CREATOR = new Creator<VoluncherDetail>() {

		@Override
		public VoluncherDetail[] newArray(int size) {
			return new VoluncherDetail[size];
		}

		@Override
		public VoluncherDetail createFromParcel(Parcel source) {
			return new VoluncherDetail(source);
		}
	};

	public String getId() {
		return id;
	}

	public String getCreattime() {
		return creattime;
	}

	public String getExpireday() {
		return expireday;
	}

	public List<VoluncherGz> getGz1() {
		return gz1;
	}

	public List<VoluncherGz> getGz2() {
		return gz2;
	}

	public List<VoluncherGz> getGz3() {
		return gz3;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
