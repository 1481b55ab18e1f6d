/*
 * Measures the grid tall enough for all its rows by passing it the largest AT_MOST height a
 * MeasureSpec can hold.
 */
package com.Calvibex.parentApp.customer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ScrollView / 列表项里的 GridView：量出全部行的高度，自身不滚动
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by 2 keeps the size inside the 30 bits left after the two mode bits of a
		// MeasureSpec.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
