/*
 * One row of the points ranking: babyname, s_Integral and init, all read-only strings.
 */
package com.Calvibex.parentApp.entrys;

/**
 * 积分排行的一行
 */
public class Rank {
	private String babyname;
	private String s_Integral;
	private String init;

	public String getBabyname() {
		return babyname;
	}

	public String getS_Integral() {
		return s_Integral;
	}

	public String getInit() {
		return init;
	}
}
