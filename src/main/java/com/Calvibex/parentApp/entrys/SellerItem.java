/*
 * A merchant from the business list, with its goods in b_list, passed between screens as a
 * Parcelable. writeToParcel writes ten strings, then two doubles, then the list, and the Parcel
 * constructor reads them in exactly that sequence. A new field must therefore be added at the same
 * position in both methods. Because addFootView is not written, a rebuilt copy always starts with
 * it false. Besides addFootView, only id and name have setters.
 */
package com.Calvibex.parentApp.entrys;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 商家（GetBusiness），b_list 为其商品
 */
public class SellerItem implements Parcelable {
	private String id;
	private String name;
	private String imgurl;
	private String address;
	private String city;
	private String mobile;
	private String pingxing;// 评分
	/**
	 * Text rather than a number, so parse it before comparing or sorting merchants by distance.
	 */
	private String distance;// 距离，单位米
	private String discount;// 折扣
	private String daodianfu;// "1" 为到店付
	/**
	 * Unlike the other fields these are doubles, written with writeDouble and read with
	 * readDouble, so their slots in the Parcel sequence are typed.
	 */
	private double longitude;
	private double latitude;
	private List<SellerBranch> b_list;
	/**
	 * 列表里是否显示“更多”，只在界面上使用，不写入 Parcel。
	 */
	private boolean addFootView;

	public SellerItem() {
	}

	public SellerItem(Parcel in) {
		// 读取顺序与 writeToParcel 一致
		id = in.readString();
		name = in.readString();
		imgurl = in.readString();
		address = in.readString();
		city = in.readString();
		mobile = in.readString();
		pingxing = in.readString();
		distance = in.readString();
		discount = in.readString();
		daodianfu = in.readString();
		longitude = in.readDouble();
		latitude = in.readDouble();
		// The class loader lets the Parcel rebuild each element of the list as a SellerBranch. A
		// null list written by writeList comes back as null, not as an empty list.
		b_list = in.readArrayList(SellerBranch.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(imgurl);
		dest.writeString(address);
		dest.writeString(city);
		dest.writeString(mobile);
		dest.writeString(pingxing);
		dest.writeString(distance);
		dest.writeString(discount);
		dest.writeString(daodianfu);
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
		dest.writeList(b_list);
	}

	public static final Parcelable.Creator<SellerItem> CREATOR = new Creator<SellerItem>() {

		@Override
		public SellerItem[] newArray(int size) {
			return new SellerItem[size];
		}

		@Override
		public SellerItem createFromParcel(Parcel source) {
			return new SellerItem(source);
		}
	};

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPingxing() {
		return pingxing;
	}

	public String getDistance() {
		return distance;
	}

	public String getDiscount() {
		return discount;
	}

	public String getDaodianfu() {
		return daodianfu;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public List<SellerBranch> getB_list() {
		return b_list;
	}

	public boolean isAddFootView() {
		return addFootView;
	}

	public void setAddFootView(boolean addFootView) {
		this.addFootView = addFootView;
	}
}
