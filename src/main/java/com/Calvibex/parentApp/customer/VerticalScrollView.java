package com.Calvibex.parentApp.customer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that takes over a touch only while the gesture is mostly vertical, so horizontal
 * swipes stay with its children. canScroll latches false on the first more-horizontal scroll step
 * and is reset on ACTION_UP.
 */
public class VerticalScrollView extends ScrollView {

	View.OnTouchListener mGestureListener;

	private GestureDetector mGestureDetector = new GestureDetector(
			new YScrollDetector());
	private boolean canScroll = true;

	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			canScroll = true;
		}
		// Intercepts only when ScrollView itself wants the event and the detector's onScroll
		// returned true.
		return super.onInterceptTouchEvent(ev)
				&& mGestureDetector.onTouchEvent(ev);
	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (canScroll) {
				// Ties count as vertical. Once a step is more horizontal, for example dx 10 and dy
				// 3, canScroll stays false for the rest of the gesture.
				if (Math.abs(distanceY) >= Math.abs(distanceX)) {
					canScroll = true;
				} else {
					canScroll = false;
				}
			}
			return canScroll;
		}
	}
}
