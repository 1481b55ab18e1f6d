/*
 * One image's id, full and thumbnail paths, and selection flag; Serializable so lists can travel
 * in Intent extras.
 */
package com.Calvibex.parentApp.uploadpic;

import java.io.Serializable;

public class ImageItem implements Serializable  {
	public String imageId;//照片id
	public String imagePath;//照片路径
	public String thumbnailPath;//照片缩略图路径
	public boolean isSelected;//照片是否被选择
	
	public ImageItem() {
		super();
	   this.isSelected =false;
	}

}
