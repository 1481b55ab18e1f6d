/*
 * Row model for the "Adver" table in the xUtils database layer: each annotated field maps to the
 * named column, and the getters and setters only copy values in and out, with no checks or
 * conversion.
 */
package com.Calvibex.parentApp.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "Adver")
public class Adver {
	/**
	 * Java field names differ from the stored column names (dt_Endtime is kept in "endtime",
	 * s_Advertisingurl in "imgurl"), so queries on the table must use the column names, not the
	 * field names.
	 */
	@Column(column = "endtime")
	private String dt_Endtime;
	@Column(column = "n_id")
	private String n_id;
	@Column(column = "Details")
	private String s_AdvertisingDetails;
	@Column(column = "Note")
	private String s_AdvertisingNote;
	@Column(column = "title")
	private String s_Advertisingtitle;
	@Column(column = "imgurl")
	private String s_Advertisingurl;
	/**
	 * String primary key for the row.
	 */
	@Id
	private String id;
	public String getDt_Endtime() {
		return dt_Endtime;
	}
	public String getN_id() {
		return n_id;
	}
	public String getS_AdvertisingDetails() {
		return s_AdvertisingDetails;
	}
	public String getS_AdvertisingNote() {
		return s_AdvertisingNote;
	}
	public String getS_Advertisingtitle() {
		return s_Advertisingtitle;
	}
	public String getS_Advertisingurl() {
		return s_Advertisingurl;
	}
	public void setDt_Endtime(String dtEndtime) {
		dt_Endtime = dtEndtime;
	}
	public void setN_id(String nId) {
		n_id = nId;
	}
	public void setS_AdvertisingDetails(String sAdvertisingDetails) {
		s_AdvertisingDetails = sAdvertisingDetails;
	}
	public void setS_AdvertisingNote(String sAdvertisingNote) {
		s_AdvertisingNote = sAdvertisingNote;
	}
	public void setS_Advertisingtitle(String sAdvertisingtitle) {
		s_Advertisingtitle = sAdvertisingtitle;
	}
	public void setS_Advertisingurl(String sAdvertisingurl) {
		s_Advertisingurl = sAdvertisingurl;
	}
}
