/*
 * One order shown on the review page: ddid, spid and businessid, b_title, image url, price,
 * number, addtime and pingxing, all kept as strings. It is Serializable so a whole object can be
 * put into an Intent extra. Adding or removing a field changes its default serialized form.
 */
package com.Calvibex.parentApp.entrys;

import java.io.Serializable;

/**
 * 一条订单，供评价页使用
 */
public class OrderMessage implements Serializable {
	private String ddid;
	private String spid;
	private String businessid;
	private String b_title;
	private String imgurl;
	private String price;
	private String number;
	private String addtime;
	private String pingxing;

	public String getDdid() {
		return ddid;
	}

	public String getSpid() {
		return spid;
	}

	public String getBusinessid() {
		return businessid;
	}

	public String getB_title() {
		return b_title;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getPrice() {
		return price;
	}

	public String getNumber() {
		return number;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getPingxing() {
		return pingxing;
	}
}
