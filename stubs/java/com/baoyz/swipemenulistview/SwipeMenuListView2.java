// Stand-in for SwipeMenuListView2 (the app's second name for the swipemenulistview list, com.baoyz): the same list.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;

public class SwipeMenuListView2 extends SwipeMenuListView {

	public SwipeMenuListView2(Context context) {
		super(context);
	}

	public SwipeMenuListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
