/*
 * Shrinks a picture file to a JPEG under a size limit and writes it to a file, either by lowering
 * the quality or by scaling the bitmap down. It also builds a blurred drawable from a bitmap.
 * compressImage re-encodes through compress after each step until the bytes fit or no further step
 * is possible. BoxBlurFilter runs blur twice per round, and each call transposes its output, so
 * the two calls cover rows and then columns.
 */
package com.Calvibex.parentApp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.Calvibex.parentApp.YouAnTongApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩与模糊
 */
public class ImageCompressUtils {
	/**
	 * 压缩结果写到这个文件；没设置时为 getFilesDir() + "/imagecompress" + 原文件名（与上传时读取的路径相同）
	 */
	private String filename;

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * 把 path 的图片压成不超过 maxSize KB 的 JPEG，写入 filename，返回 filename。
	 * flag 为 true 时质量压缩：宽高不变，逐步降低质量（最低 10）；为 false 时质量不变，按比例缩小宽高。
	 */
	public String compressImage(String path, double maxSize, boolean flag) {
		// The default name is worked out once and kept in the field, so later calls on the same
		// instance write to that file unless setFilename changes it.
		if (filename == null) {
			filename = YouAnTongApp.s_context.getFilesDir() + "/imagecompress"
					+ path.substring(path.lastIndexOf("/") + 1);
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		int quality = 100;
		byte[] data = compress(bitmap, quality);
		// The limit is in KB, so with maxSize 200 the loop stops once the JPEG is 204,800 bytes or
		// less.
		while (data.length > maxSize * 1024) {
			if (flag) {
				// Quality steps from 100 down to 10. At 10 the loop stops and keeps the last
				// bytes, even if they are still over the limit.
				if (quality <= 10) {
					break;
				}
				quality -= 10;
			} else {
				// 面积与文件大小近似成正比，每次至少缩小一成
				double scale = Math.min(Math.sqrt(maxSize * 1024 / data.length), 0.9);
				int width = (int) (bitmap.getWidth() * scale);
				int height = (int) (bitmap.getHeight() * scale);
				// Stops before the image would shrink to zero pixels, which createScaledBitmap
				// rejects.
				if (width < 1 || height < 1) {
					break;
				}
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
			data = compress(bitmap, quality);
		}
		File file = new File(filename);
		// Missing parent folders are created so the stream can open. A write failure is only
		// printed, and the name is still returned.
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(data);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return filename;
	}

	private static byte[] compress(Bitmap bitmap, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		return baos.toByteArray();
	}

	/**
	 * 盒式模糊：横竖各做一次均值，重复三次，近似高斯模糊，用作商家页头部的背景
	 */
	public static Drawable BoxBlurFilter(Bitmap bmp) {
		int radius = 10;
		int iterations = 3;
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		// The two arrays swap roles in each call. After the second, transposing call of every
		// round, the result is back in inPixels in the original orientation.
		int[] inPixels = new int[width * height];
		int[] outPixels = new int[width * height];
		bmp.getPixels(inPixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < iterations; i++) {
			// 每次按行模糊并转置写出，两次即完成横、竖两个方向
			blur(inPixels, outPixels, width, height, radius);
			blur(outPixels, inPixels, height, width, radius);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(inPixels, 0, width, 0, 0, width, height);
		return new BitmapDrawable(bitmap);
	}

	/**
	 * 对 in（width x height）每行取 2 * radius + 1 个像素的均值，结果转置写入 out（height x width）
	 */
	private static void blur(int[] in, int[] out, int width, int height, int radius) {
		// Running window sum: div is 21 for radius 10. Each output pixel is the window total
		// divided by div; the window then drops its left pixel and adds the next one on the right.
		int div = radius * 2 + 1;
		for (int y = 0; y < height; y++) {
			int row = y * width;
			int ta = 0, tr = 0, tg = 0, tb = 0;
			for (int i = -radius; i <= radius; i++) {
				// Indices below 0 repeat the row's first pixel, so the left edge is padded with
				// its own colour.
				int rgb = in[row + Math.min(Math.max(i, 0), width - 1)];
				ta += rgb >>> 24;
				tr += (rgb >> 16) & 0xff;
				tg += (rgb >> 8) & 0xff;
				tb += rgb & 0xff;
			}
			for (int x = 0; x < width; x++) {
				// Writing at x * height + y stores the row as a column of out, which is what makes
				// the transpose.
				out[x * height + y] = ((ta / div) << 24) | ((tr / div) << 16)
						| ((tg / div) << 8) | (tb / div);
				int rgb1 = in[row + Math.min(x + radius + 1, width - 1)];
				int rgb2 = in[row + Math.max(x - radius, 0)];
				ta += (rgb1 >>> 24) - (rgb2 >>> 24);
				tr += ((rgb1 >> 16) & 0xff) - ((rgb2 >> 16) & 0xff);
				tg += ((rgb1 >> 8) & 0xff) - ((rgb2 >> 8) & 0xff);
				tb += (rgb1 & 0xff) - (rgb2 & 0xff);
			}
		}
	}
}
