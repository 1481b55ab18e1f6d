/*
 * Holds a shipping address as six strings and passes it between components as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order.
 */
package com.Calvibex.parentApp.entrys;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 收货地址
 */
public class Address implements Parcelable {
	private String nid;
	private String uname;
	private String sex;
	private String address;
	private String mobile;
	private String pc;// 邮编

	public Address() {
	}

	public Address(Parcel in) {
		// 读取顺序与 writeToParcel 一致
		nid = in.readString();
		uname = in.readString();
		sex = in.readString();
		address = in.readString();
		mobile = in.readString();
		pc = in.readString();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special contents are flagged.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(nid);
		dest.writeString(uname);
		dest.writeString(sex);
		dest.writeString(address);
		dest.writeString(mobile);
		dest.writeString(pc);
	}

	/**
	 * Android uses this to rebuild Address objects and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<Address> CREATOR = new Creator<Address>() {

		@Override
		public Address[] newArray(int size) {
			return new Address[size];
		}

		@Override
		public Address createFromParcel(Parcel source) {
			return new Address(source);
		}
	};

	public String getNid() {
		return nid;
	}

	public String getUname() {
		return uname;
	}

	public String getSex() {
		return sex;
	}

	public String getAddress() {
		return address;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPc() {
		return pc;
	}
}
