/*
 * Draws a horizontal progress bar as a completed line, a percentage label that moves with the
 * progress, and a remaining line, all centred vertically in the padded area. onMeasure sizes a
 * wrap-content height from the text and the bar thickness. onDraw works out where the label goes
 * and draws the three pieces around it.
 */
package com.Calvibex.parentApp.customer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * 水平进度条：已完成部分、百分比数字、未完成部分依次画在一条线上
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mBarHeight;
	private final float mTextGap;

	public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		float density = getResources().getDisplayMetrics().density;
		// The bar is 2 dp thick and the label has a 6 dp gap around it, converted to pixels with
		// the screen density.
		mBarHeight = 2 * density;
		mTextGap = 6 * density;
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			float textHeight = mPaint.descent() - mPaint.ascent();
			// Without an exact height, the view is as tall as the larger of the text height and
			// the bar thickness, plus vertical padding.
			height = (int) (Math.max(textHeight, mBarHeight) + getPaddingTop() + getPaddingBottom());
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		int realWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// Integer division truncates: progress 2 of max 3 shows "66%", and a max of 0 shows "0%".
		String text = (getMax() > 0 ? getProgress() * 100 / getMax() : 0) + "%";
		float textWidth = mPaint.measureText(text);
		// Example: width 300 at progress 30 of 100 puts the label at x 90. At 100 of 100 it would
		// start at 300, so the next step pulls it left to end at the right edge.
		float textX = getMax() > 0 ? realWidth * getProgress() / (float) getMax() : 0;
		if (textX + textWidth > realWidth) {
			textX = realWidth - textWidth;
		}
		canvas.save();
		// The origin moves to the left padding and the vertical centre, so every line is drawn at
		// y 0.
		canvas.translate(getPaddingLeft(), getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f);
		mPaint.setStrokeWidth(mBarHeight);
		// 已完成部分
		if (textX - mTextGap / 2 > 0) {
			mPaint.setColor(Color.rgb(0xFF, 0x8C, 0x00));
			canvas.drawLine(0, 0, textX - mTextGap / 2, 0, mPaint);
		}
		// 百分比
		mPaint.setColor(Color.rgb(0xFF, 0x8C, 0x00));
		// A baseline at minus half of descent plus ascent centres the text on the line.
		canvas.drawText(text, textX, -(mPaint.descent() + mPaint.ascent()) / 2, mPaint);
		// 未完成部分
		float start = textX + textWidth + mTextGap / 2;
		// The remaining line starts half a gap after the label and is skipped when that point is
		// already past the end.
		if (start < realWidth) {
			mPaint.setColor(Color.rgb(0xD8, 0xD8, 0xD8));
			canvas.drawLine(start, 0, realWidth, 0, mPaint);
		}
		canvas.restore();
	}
}
