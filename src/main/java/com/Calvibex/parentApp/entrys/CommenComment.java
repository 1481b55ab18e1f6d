/*
 * Subclass whose overridden accessors use its own imageurl, leaving BBSComment's separate field
 * untouched.
 */
package com.Calvibex.parentApp.entrys;

public class CommenComment extends BBSComment {

	private String imageurl;

	@Override
	public String getImageurl() {
		return imageurl;
	}

	@Override
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
}
