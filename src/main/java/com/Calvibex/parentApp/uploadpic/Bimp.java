/*
 * Static lists of chosen image paths and decoded bitmaps plus a counter, shared across screens;
 * revitionImageSize decodes a file scaled down by a power of two.
 */
package com.Calvibex.parentApp.uploadpic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选中的图片：drr 是文件路径，bmp 是已压缩好的位图，max 是下一张要压缩的 drr 下标。
 */
public class Bimp {
	public static int max = 0;
	public static List<String> drr = new ArrayList<String>();
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();

	/** 按 2 的倍数缩小读入图片，长宽都不超过 1000 像素 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Example: a 3000x2000 image gives 1500 at sample 2, still over 1000, and 750 at sample 4,
		// so it decodes at about 750x500.
		while (options.outWidth / sample > 1000 || options.outHeight / sample > 1000) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("不是图片: " + path);
		}
		return bitmap;
	}
}
