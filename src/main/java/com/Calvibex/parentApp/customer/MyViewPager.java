/*
 * Reports a tap to an optional listener when the finger lifts within the touch slop of where it
 * went down. Every event still goes to ViewPager, so paging works as usual.
 */
package com.Calvibex.parentApp.customer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 能报告单击（按下抬起之间没有滑动）的 ViewPager
 */
public class MyViewPager extends ViewPager {

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

	private OnSingleTouchListener onSingleTouchListener;
	private float downX, downY;
	/**
	 * Scaled touch slop in pixels. Movement below it on both axes counts as a tap.
	 */
	private final int touchSlop;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// The axes are checked separately: with a slop of 8, a 5 px move is a tap but a 10 px
			// horizontal move is not.
			if (Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop
					&& onSingleTouchListener != null) {
				onSingleTouchListener.onSingleTouch();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
