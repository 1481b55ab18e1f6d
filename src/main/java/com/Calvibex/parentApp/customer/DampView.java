/*
 * Stretches a top layout when the user drags down while this scroll view is at its top, then
 * springs it back on release. On the first move at scroll 0, onTouchEvent records the finger
 * position and the layout height, then resizes the layout through setTopHeight. ACTION_UP or
 * ACTION_CANCEL animates the height back. Scroll position changes are passed on to an optional
 * listener.
 */
package com.Calvibex.parentApp.customer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * 顶部带阻尼回弹的 ScrollView：滚到顶后继续下拉，把顶部图片所在的布局拉高，松手后弹回
 */
public class DampView extends ScrollView {

	public interface OnScrollChangedListener {
		void onScrollChanged(DampView who, int l, int t, int oldl, int oldt);
	}

	/** 阻尼系数：手指移动距离乘以它才是拉高的距离 */
	private static final float DAMP = 0.4f;

	/**
	 * The layout whose height is changed; while it is null, touches are handled as in a plain
	 * ScrollView.
	 */
	private RelativeLayout relativeLayout;
	private OnScrollChangedListener onScrollChangedListener;
	/**
	 * Height before the pull. It is captured once per pull and is the target of the spring-back.
	 */
	private int orgHeight;
	/**
	 * The finger Y where the current pull began, in view coordinates.
	 */
	private float startY;
	private boolean pulling;

	public DampView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 下拉时被拉高的顶部布局 */
	public void setRelativeLayout(RelativeLayout relativeLayout) {
		this.relativeLayout = relativeLayout;
	}

	public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
		this.onScrollChangedListener = onScrollChangedListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (relativeLayout != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (getScrollY() == 0) {
					// The start is taken on the first move at the top, not on ACTION_DOWN, so the
					// stretch counts from where scrolling reached zero.
					if (!pulling) {
						pulling = true;
						startY = ev.getY();
						orgHeight = relativeLayout.getHeight();
					}
					// Example: a finger 100 px below startY gives dy 40, so the layout becomes 40
					// px taller.
					float dy = (ev.getY() - startY) * DAMP;
					if (dy > 0) {
						setTopHeight((int) (orgHeight + dy));
						// Consuming the event stops the ScrollView from scrolling too. A dy of
						// zero or less falls through to super, so normal scrolling resumes.
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pulling) {
					pulling = false;
					// 松手后弹回原高度
					ValueAnimator animator = ValueAnimator.ofInt(relativeLayout.getHeight(), orgHeight);
					// Animates from the current stretched height back to orgHeight over 200 ms,
					// resizing the layout on every frame.
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							setTopHeight((Integer) animation.getAnimatedValue());
						}
					});
					animator.setDuration(200).start();
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setTopHeight(int height) {
		ViewGroup.LayoutParams lp = relativeLayout.getLayoutParams();
		lp.height = height;
		relativeLayout.setLayoutParams(lp);
	}
}
