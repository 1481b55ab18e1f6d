/*
 * Takes whatever size the parent's measure specs give and ignores the video's own dimensions; with
 * an unspecified spec, getDefaultSize yields 0.
 */
package com.Calvibex.parentApp.customer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 铺满父布局给出的大小播放（不按视频比例缩小）
 */
public class MyVideo extends VideoView {

	public MyVideo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
	}
}
