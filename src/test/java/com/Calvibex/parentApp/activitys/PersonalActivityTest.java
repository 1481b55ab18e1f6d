/*
 * Drives the personal page from two entry points on the feed that FeedTest supplies: a post's
 * portrait opens that member's page, and the header's top portrait opens the user's own page. Both
 * tests wait on the page's ExpandableListView, whose groups are posts and whose one header row
 * holds growth points, level and rank. They then check the texts built from the server's data, or
 * check that nothing was sent.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;

import com.Calvibex.parentApp.fragments.FeedTest;
import com.Calvibex.parentApp.R;

public class PersonalActivityTest extends FeedTest {
	@Test
	public void memberPageWithGrowthPointsAndRank() {
		FragmentActivity feed = feed();
		ExpandableListView posts = (ExpandableListView) feed.findViewById(R.id.dynamiclistview);
		// Clicking the portrait in feed group 1 starts the intent that nextStarted(feed) hands to
		// the launch below.
		posts.getExpandableListAdapter().getGroupView(1, true, null, posts).findViewById(R.id.dynamic_portrite).performClick();
		PersonalActivity a = launch(PersonalActivity.class, nextStarted(feed));
		waitForRequest("GetUidByRank");
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.dynamiclistview);
		// The header is awaited along with the three posts because getView(0) on the wrapping
		// adapter below returns the header only once getHeaderViewsCount is 1.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3 && list.getHeaderViewsCount() == 1);
		assertEquals("李朵朵的主页", ((TextView) a.findViewById(R.id.title)).getText().toString());
		// list.getAdapter() wraps the expandable adapter together with the header, so position 0
		// is the header view and not the first post.
		View head = list.getAdapter().getView(0, null, list);
		assertEquals("1800点", ((TextView) head.findViewById(R.id.tv_grow)).getText().toString());
		assertEquals("LV2", ((TextView) head.findViewById(R.id.tv_level)).getText().toString());
		assertEquals("本园排名：2", ((TextView) head.findViewById(R.id.rank)).getText().toString());
		TextView first = (TextView) list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.dynamic_content);
		assertEquals("朵朵学会了一首新儿歌。", first.getText().toString());
	}

	@Test
	public void myPageRefusesAnEmptyComment() {
		FragmentActivity feed = feed();
		ExpandableListView posts = (ExpandableListView) feed.findViewById(R.id.dynamiclistview);
		// Position 0 of the wrapped adapter is the feed's header, and its top_portrait leads to
		// the user's own page rather than a member's.
		posts.getAdapter().getView(0, null, posts).findViewById(R.id.top_portrait).performClick();
		PersonalActivity a = launch(PersonalActivity.class, nextStarted(feed));
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.dynamiclistview);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3);
		assertEquals("我的主页", ((TextView) a.findViewById(R.id.title)).getText().toString());
		list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.dynamic_reply).performClick();
		click(a, R.id.btn_send);
		assertEquals("发送内容不能为空", toast());
		// The trailing space in the prefix matches only that request name; a count of zero shows
		// the empty reply was refused before any request was made.
		assertEquals(0, server.log().stream().filter(l -> l.startsWith("SaveBabyCommentInfo2 ")).count());
	}
}
