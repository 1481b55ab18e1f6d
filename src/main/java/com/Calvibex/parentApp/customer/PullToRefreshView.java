/*
 * Wraps one content view between a header bar and a footer bar, and drags both into view by
 * changing the header's top margin. onInterceptTouchEvent takes over a gesture when canPull finds
 * the content at its top and moved down, or at its bottom and moved up. onTouchEvent then moves
 * the margin and updates the bar text. On release it either starts a refresh through the matching
 * listener or springs back. While refreshing, touches are swallowed until the caller calls the
 * matching complete method.
 */
package com.Calvibex.parentApp.customer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的容器：头部 + 内容（布局里写的子 View，高度 match_parent）+ 尾部。
 * 头部用负的 topMargin 藏在上面，尾部在内容下面；拖动时改头部的 topMargin 露出头部或尾部。
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int PULL_UP = 0;
	private static final int PULL_DOWN = 1;
	/** 阻尼：手指移动距离乘以它才是头尾露出的距离 */
	private static final float DAMP = 0.4f;

	private TextView mHeaderView;
	private TextView mFooterView;
	/**
	 * Bar height is 50 dp in pixels. The resting header margin is minus this, and the footer is
	 * fully shown at minus twice this.
	 */
	private int mBarHeight;
	private int mTouchSlop;
	private View mContentView;
	/**
	 * Raw screen Y of the previous event, so movement is measured independently of this view's own
	 * shift.
	 */
	private int mLastY;
	/**
	 * -1 means no pull is in progress. canPull sets PULL_UP or PULL_DOWN, and release clears it.
	 */
	private int mPullState = -1;
	/**
	 * While true, onTouchEvent consumes every event and canPull refuses new pulls.
	 */
	private boolean mRefreshing;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mBarHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only the first child from the layout is treated as content; the header is then inserted
		// before it at index 0.
		if (getChildCount() > 0) {
			mContentView = getChildAt(0);
		}
		mHeaderView = newBar("下拉刷新");
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight);
		// A negative margin equal to its height hides the header above the view.
		lp.topMargin = -mBarHeight;
		addView(mHeaderView, 0, lp);
		mFooterView = newBar("上拉加载更多");
		// The footer follows the content. With a match_parent content it stays off screen until
		// the header margin goes below -mBarHeight.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight));
	}

	private TextView newBar(String text) {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setText(text);
		return tv;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		mHeaderView.setText("下拉刷新");
		setHeaderTopMargin(-mBarHeight);
	}

	public void onFooterRefreshComplete() {
		mRefreshing = false;
		mFooterView.setText("上拉加载更多");
		// The footer is also revealed through the header margin, so resetting that margin hides
		// the footer too.
		setHeaderTopMargin(-mBarHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// mLastY is not updated here, so the first move handled in onTouchEvent includes the
			// distance covered before the intercept.
			return canPull(y - mLastY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (mRefreshing) {
			return true;
		}
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Without a pull in progress, the event is ignored unless canPull now starts one.
			if (mPullState < 0 && !canPull(y - mLastY)) {
				break;
			}
			// Example with a 100 px bar: the header rests at -100, and a finger moved 300 px down
			// gives -100 + 120 = 20. That is at least 0, so release starts a refresh.
			int top = ((LayoutParams) mHeaderView.getLayoutParams()).topMargin + (int) ((y - mLastY) * DAMP);
			mLastY = y;
			if (mPullState == PULL_DOWN) {
				// Clamping keeps each pull on its own side of the resting margin: down pulls can't
				// go below -mBarHeight and up pulls can't go above it.
				top = Math.max(top, -mBarHeight);
				mHeaderView.setText(top >= 0 ? "松开刷新" : "下拉刷新");
			} else {
				top = Math.min(top, -mBarHeight);
				// Loading is offered once the footer is fully visible, at a margin of -2 *
				// mBarHeight.
				mFooterView.setText(top <= -2 * mBarHeight ? "松开加载" : "上拉加载更多");
			}
			setHeaderTopMargin(top);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int margin = ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
			// A refresh starts only when a listener is set; otherwise the bars spring back even
			// past the threshold.
			if (mPullState == PULL_DOWN && margin >= 0 && mOnHeaderRefreshListener != null) {
				mRefreshing = true;
				mHeaderView.setText("正在刷新...");
				setHeaderTopMargin(0);
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else if (mPullState == PULL_UP && margin <= -2 * mBarHeight && mOnFooterRefreshListener != null) {
				mRefreshing = true;
				mFooterView.setText("正在加载...");
				setHeaderTopMargin(-2 * mBarHeight);
				mOnFooterRefreshListener.onFooterRefresh(this);
			} else {
				setHeaderTopMargin(-mBarHeight);
			}
			// State is cleared on every release, so the next gesture must pass canPull again.
			mPullState = -1;
			break;
		}
		return true;
	}

	/** 内容已到顶并向下拉，或已到底并向上拉 */
	private boolean canPull(int dy) {
		// Movements shorter than the touch slop are not treated as pulls.
		if (mRefreshing || Math.abs(dy) < mTouchSlop) {
			return false;
		}
		boolean atTop = true;
		boolean atBottom = true;
		// For lists, the top counts as reached when row 0 is first and its top is no higher than
		// the top padding; the bottom is checked the same way with the last item. An empty list
		// counts as both.
		if (mContentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mContentView;
			View first = list.getChildAt(0);
			View last = list.getChildAt(list.getChildCount() - 1);
			atTop = first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
			atBottom = last == null || (list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight() - list.getPaddingBottom());
		} else if (mContentView instanceof ScrollView) {
			// For a ScrollView, the bottom means its child's height fits within the scrolled
			// viewport. Any other content type counts as being at both ends.
			ScrollView scroll = (ScrollView) mContentView;
			View child = scroll.getChildAt(0);
			atTop = scroll.getScrollY() <= 0;
			atBottom = child == null || child.getHeight() <= scroll.getHeight() + scroll.getScrollY();
		}
		// canPull records the direction in mPullState as a side effect, which onTouchEvent relies
		// on.
		if (dy > 0 && atTop) {
			mPullState = PULL_DOWN;
			return true;
		}
		if (dy < 0 && atBottom) {
			mPullState = PULL_UP;
			return true;
		}
		return false;
	}

	private void setHeaderTopMargin(int top) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.topMargin = top;
		mHeaderView.setLayoutParams(lp);
	}
}
