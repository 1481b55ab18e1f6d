/*
 * Encodes text into a QR BitMatrix with ZXing, copies it into an ARGB bitmap pixel by pixel, and
 * optionally draws a centered logo on top.
 */
package com.Calvibex.parentApp.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class CreateQRImage {

	/**
	 * 把 content 画成 size x size 的二维码，中间盖上 logo（边长为二维码的五分之一）。
	 * 用最高纠错等级，logo 遮住的部分仍可识别。生成失败时返回 null。
	 */
	public static Bitmap createQRCode(String content, int size, Bitmap logo) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		// Margin 1 keeps the white quiet zone one module wide.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
		// Dimensions are read back from the matrix so the pixel array matches what the encoder
		// produced.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		if (logo != null) {
			// Example: width 500 gives a 100 px logo square from (200,200) to (300,300).
			int logoSize = width / 5;
			int left = (width - logoSize) / 2;
			int top = (height - logoSize) / 2;
			Canvas canvas = new Canvas(bitmap);
			// A null source rect draws the whole logo, scaled into the target square.
			canvas.drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), null);
		}
		return bitmap;
	}
}
