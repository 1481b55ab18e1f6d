/*
 * One group of vouchers: typename names the group and list holds its VoluncherDetail entries.
 */
package com.Calvibex.parentApp.entrys;

import java.util.List;

/**
 * 一类优惠券（未使用、已使用、已过期）
 */
public class Voluncher {
	private String typename;
	private List<VoluncherDetail> list;

	public String getTypename() {
		return typename;
	}

	public List<VoluncherDetail> getList() {
		return list;
	}
}
