// Stand-in for SwipeMenuListView of the swipemenulistview library (com.baoyz), not served by any registry:
// a ListView whose rows are [the adapter's row][the menu made by the creator]; a left drag on a row shows its menu,
// a touch on another row hides it, and a click on a menu button reports (position, menu, index).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private final int touchSlop;
	private float downX, downY;
	private int downPosition = INVALID_POSITION;
	private boolean swiping;
	private MenuRow openRow;

	public SwipeMenuListView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			downPosition = pointToPosition((int) downX, (int) downY);
			if (openRow != null && rowAt(downPosition) != openRow) {
				setRowOpen(openRow, false);
			}
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && !swiping && checkSwipe(ev)) {
			// 横向滑动：取消列表自己的点击/滚动
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (swiping) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				swiping = false;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** 横向拖动超过 touchSlop：向左打开按下的那一行的菜单，向右关闭 */
	private boolean checkSwipe(MotionEvent ev) {
		if (swiping) {
			return true;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		MenuRow row = rowAt(downPosition);
		if (row == null || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		swiping = true;
		setRowOpen(row, dx < 0);
		return true;
	}

	private MenuRow rowAt(int position) {
		if (position == INVALID_POSITION) {
			return null;
		}
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof MenuRow ? (MenuRow) child : null;
	}

	private void setRowOpen(MenuRow row, boolean open) {
		if (open && openRow != null && openRow != row) {
			setRowOpen(openRow, false);
		}
		open = open && row.menuView.getChildCount() > 0;
		// The menu appears or disappears at once by its visibility. In the library, the row's
		// content instead follows the finger during the drag and the menu slides in or out with an
		// animation.
		row.menuView.setVisibility(open ? View.VISIBLE : View.GONE);
		if (open) {
			openRow = row;
		} else if (openRow == row) {
			openRow = null;
		}
	}

	/** 一行：[适配器的行][菜单按钮] */
	private class MenuRow extends LinearLayout {
		int position;
		View content;
		SwipeMenu menu;
		final LinearLayout menuView;

		MenuRow(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			menuView = new LinearLayout(context);
			menuView.setOrientation(HORIZONTAL);
			menuView.setVisibility(GONE);
			addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}

		void setContent(View view) {
			if (view == content) {
				return;
			}
			if (content != null) {
				removeView(content);
			}
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			addView(view, 0, new LayoutParams(0, lp != null ? lp.height : LayoutParams.WRAP_CONTENT, 1f));
			content = view;
		}

		void buildMenu() {
			menu = new SwipeMenu();
			menuCreator.create(menu);
			for (int i = 0; i < menu.items.size(); i++) {
				final int index = i;
				SwipeMenuItem item = menu.items.get(i);
				ImageView button = new ImageView(getContext());
				button.setBackground(item.background);
				if (item.icon != 0) {
					button.setImageResource(item.icon);
				}
				button.setScaleType(ImageView.ScaleType.CENTER);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean keepOpen = menuItemClickListener != null
								&& menuItemClickListener.onMenuItemClick(position, menu, index);
						if (!keepOpen) {
							setRowOpen(MenuRow.this, false);
						}
					}
				});
				menuView.addView(button, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
			}
		}
	}

	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
			row.position = position;
			row.setContent(adapter.getView(position, row.content, parent));
			if (row.menu == null && menuCreator != null) {
				row.buildMenu();
			}
			setRowOpen(row, false);
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
