/*
 * Plain holder for an image address and a link address, each stored and returned unchanged by its
 * getter and setter.
 */
package com.Calvibex.parentApp.entrys;

public class AdPicture {
	private String gg_imgurl;
	private String gg_url;
	public String getGg_imgurl() {
		return gg_imgurl;
	}
	public void setGg_imgurl(String gg_imgurl) {
		this.gg_imgurl = gg_imgurl;
	}
	public String getGg_url() {
		return gg_url;
	}
	public void setGg_url(String gg_url) {
		this.gg_url = gg_url;
	}
	
	
}
