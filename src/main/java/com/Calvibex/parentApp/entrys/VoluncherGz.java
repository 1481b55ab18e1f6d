/*
 * One voucher rule; which of its fields are filled depends on which list it sits in. It is
 * Serializable so VoluncherDetail can write it into a Parcel list.
 */
package com.Calvibex.parentApp.entrys;

import java.io.Serializable;

/**
 * 优惠券规则：gz1 为 id、remarks，gz2 为 money（满多少）、usmoney（抵多少），gz3 为 remarks
 */
public class VoluncherGz implements Serializable {
	private String id;
	private String remarks;
	private String money;
	private String usmoney;

	public String getId() {
		return id;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getMoney() {
		return money;
	}

	public String getUsmoney() {
		return usmoney;
	}
}
