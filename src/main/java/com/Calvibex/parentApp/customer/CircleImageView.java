/*
 * Draws the view's drawable as a circle inside the padded area. onDraw turns the drawable into a
 * bitmap, scales it so it covers that area, centres it, and fills a circle with a BitmapShader
 * that carries the transform. Non-bitmap drawables are rendered into a new bitmap on each draw.
 * ImageView's own onDraw is not called, so scaleType has no effect on the result.
 */
package com.Calvibex.parentApp.customer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：按 centerCrop 缩放图片后裁成圆形绘制
 */
public class CircleImageView extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (bitmap == null || w <= 0 || h <= 0) {
			return;
		}
		// The circle fits the shorter side: a 100x60 content area gives radius 30.
		float radius = Math.min(w, h) / 2f;
		// The larger of the two ratios makes the bitmap cover both sides: a 200x100 bitmap in a
		// 100x100 area gives max(0.5, 1.0) = 1.0, so it stays 200x100 and overhangs horizontally.
		float scale = Math.max(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
		mMatrix.setScale(scale, scale);
		// Centres the scaled bitmap; in the same example the x offset is paddingLeft + (100 - 200)
		// / 2 = paddingLeft - 50.
		mMatrix.postTranslate(getPaddingLeft() + (w - bitmap.getWidth() * scale) / 2f,
				getPaddingTop() + (h - bitmap.getHeight() * scale) / 2f);
		// CLAMP only affects pixels outside the bitmap, and the cover scale keeps those outside
		// the circle.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mMatrix);
		mPaint.setShader(shader);
		canvas.drawCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, radius, mPaint);
	}

	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// 其它 Drawable（颜色、形状等）先画到位图上
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(getWidth(), 1);
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(c);
		return bitmap;
	}
}
