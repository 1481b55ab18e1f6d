/*
 * A school bus with id, name and type, plus its position as longitude and latitude strings.
 * Callers must parse those strings before using them as numbers.
 */
package com.Calvibex.parentApp.entrys;

/**
 * 校车及其位置（经纬度为文本）
 */
public class SchoolCar {
	private String id;
	private String carname;
	private String cartype;
	private String longitude;
	private String latitude;

	public String getId() {
		return id;
	}

	public String getCarname() {
		return carname;
	}

	public String getCartype() {
		return cartype;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}
}
