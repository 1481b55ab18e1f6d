/*
 * Keeps a header view drawn over the top of the list for the group of the first visible row.
 * refreshHeader runs after layout, on every scroll and when the listener is set. It asks the
 * listener to fill the header for that group, measures and lays it out, and shifts it up when the
 * next group's row reaches it. dispatchDraw then draws it on top of the children.
 */
package com.Calvibex.parentApp.customer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 分组标题吸顶的 ExpandableListView：顶部一直画着当前第一个可见分组的标题，
 * 下一个分组的标题上来时把它顶上去
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface OnHeaderUpdateListener {
		/** 吸顶的标题 View（不加入列表，由本控件测量和绘制） */
		View getPinnedHeader();

		/** 第一个可见分组变了时刷新标题内容 */
		void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
	}

	private View mHeaderView;
	/**
	 * False when the first visible row maps to no group or child, such as a list header; the
	 * pinned header is then not drawn.
	 */
	private boolean mHeaderVisible;
	private OnHeaderUpdateListener mHeaderUpdateListener;

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		mHeaderUpdateListener = listener;
		// The header view is fetched once from the listener and reused for every group.
		mHeaderView = listener == null ? null : listener.getPinnedHeader();
		refreshHeader();
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		refreshHeader();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderView != null && mHeaderVisible) {
			// The header is not a child of the list, so it is drawn by hand after the children and
			// on top of them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		refreshHeader();
	}

	private void refreshHeader() {
		// Skipped before the first layout, while the width is still 0.
		if (mHeaderView == null || getWidth() == 0) {
			return;
		}
		int firstVisiblePos = getFirstVisiblePosition();
		long packed = getExpandableListPosition(firstVisiblePos);
		mHeaderVisible = getPackedPositionType(packed) != PACKED_POSITION_TYPE_NULL;
		if (!mHeaderVisible) {
			return;
		}
		mHeaderUpdateListener.updatePinnedHeader(mHeaderView, getPackedPositionGroup(packed));
		// Takes the full list width; the height comes from the header's content.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int headerHeight = mHeaderView.getMeasuredHeight();
		// 下一行是下一个分组的标题并且已经顶到吸顶标题时，吸顶标题跟着上移
		int offset = 0;
		long next = getExpandableListPosition(firstVisiblePos + 1);
		// Child 1 is the row at firstVisiblePos + 1, since child 0 is the first visible row.
		View nextView = getChildAt(1);
		if (getPackedPositionType(next) == PACKED_POSITION_TYPE_GROUP && nextView != null
				&& nextView.getTop() < headerHeight) {
			// Example: a header 60 px tall with the next group row's top at 40 gives an offset of
			// -20, so the header spans -20 to 40 and looks pushed up.
			offset = nextView.getTop() - headerHeight;
		}
		mHeaderView.layout(0, offset, getWidth(), headerHeight + offset);
	}
}
