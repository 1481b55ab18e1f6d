/*
 * Tests the child timeline screen. It covers the first page of ten entries and the local database
 * cache that lets a second launch show them without a new request. It also covers paging after a
 * pull-down refresh and the refusal of an empty comment. The first helper renders group 0 of the
 * expandable list and returns its content text.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;

import in.srain.cube.views.ptr.PtrFrameLayout;

import com.Calvibex.parentApp.R;

public class BabyIndexTest extends SchoolTest {
	private static String first(BabyIndex a) {
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.dynamiclistview);
		// Builds the group view directly from the adapter instead of reading a laid-out child, so
		// it works whether or not the row is on screen.
		return ((TextView) list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.dynamic_content))
				.getText().toString();
	}

	@Test
	public void myChildsTimelineKeptForTheNextVisit() {
		login();
		BabyIndex a = launch(BabyIndex.class, null);
		waitForRequest("GetBabyAllContent1");
		waitFor(() -> ((ExpandableListView) a.findViewById(R.id.dynamiclistview)).getExpandableListAdapter().getGroupCount() == 10);
		assertEquals("今天小明在家学会了自己穿衣服！", first(a));
		// 再次打开时显示存下的动态，不再请求
		waitFor(() -> {
			try {
				return app().db.count(com.Calvibex.parentApp.entrys.Diary.class) == 10;
			} catch (Exception e) {
				return false;
			}
		});
		BabyIndex again = launch(BabyIndex.class, null);
		assertEquals("今天小明在家学会了自己穿衣服！", first(again));
		// Exactly one first-page request in the server log proves the second launch read from the
		// cache.
		assertEquals(1, server.log().stream().filter(l -> l.startsWith("GetBabyAllContent1 ")).count());
	}

	@Test
	public void afterARefreshTheNextPageIsTheSecondAgain() {
		login();
		BabyIndex a = fromKindergartenTab(R.id.youer_babyindex, BabyIndex.class);
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.dynamiclistview);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 10);
		scrollToTheEnd(a, list);
		// The count rising from 10 to 11 means the second page added its one remaining entry.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 11);
		((PtrFrameLayout) a.findViewById(R.id.refreshtextframelayout)).autoRefresh(true);
		// After the refresh the list drops back to the first ten entries. The next scroll must
		// fetch page two again, giving 11 rather than skipping past it.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 10);
		scrollToTheEnd(a, list);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 11);
	}

	@Test
	public void anEmptyCommentIsRefused() {
		login();
		launch(TableActivity.class, null);
		BabyIndex a = launch(BabyIndex.class, null);
		waitForRequest("GetBabyAllContent1");
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.dynamiclistview);
		// Taps reply on the second entry to open the comment box, then sends with nothing typed.
		list.getExpandableListAdapter().getGroupView(1, true, null, list).findViewById(R.id.dynamic_reply).performClick();
		click(a, R.id.btn_send);
		assertEquals("发送内容不能为空", toast());
	}
}
