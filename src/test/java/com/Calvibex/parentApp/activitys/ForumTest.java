package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;

/** Helpers of the class forum tests. */
public abstract class ForumTest extends AppTest {

	/** Logs in and opens the forum list (the main screen has loaded the contacts the reply rows look avatars up in). */
	protected BbsActivity openForum() {
		login();
		app().setTeachers(new ArrayList<>());
		app().setClassmates(new ArrayList<>());
		app().setFriends(new ArrayList<>());
		BbsActivity screen = launch(BbsActivity.class, null);
		ListView list = (ListView) screen.findViewById(R.id.bbs_listview);
		waitFor(() -> list.getCount() > 1 && list.getChildCount() > 1);
		return screen;
	}

	/** Taps the topic row and opens the topic screen as the list asks. */
	protected BbsItemActivity openTopic(BbsActivity forum, int position) {
		ListView list = (ListView) forum.findViewById(R.id.bbs_listview);
		list.performItemClick(row(list, position), position, 0);
		BbsItemActivity screen = launch(BbsItemActivity.class, nextStarted(forum));
		waitForRequest("GetBBSReplyByParentID");
		return screen;
	}

	/** The list row of the item (the adapter's row inside the swipe row). */
	protected View row(ListView list, int position) {
		list.setSelection(position);
		waitFor(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	protected String text(ListView list, int position, int id) {
		return text(row(list, position), id);
	}

	/** Drags the row to the left and taps the delete button that shows. */
	protected void swipeAndDelete(ListView list, int position) {
		ViewGroup row = (ViewGroup) row(list, position);
		int y = row.getTop() + row.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300 - 20 * i, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y, 0));
		ViewGroup menu = (ViewGroup) row.getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertTrue(menu.getChildAt(0).performClick());
	}
}
