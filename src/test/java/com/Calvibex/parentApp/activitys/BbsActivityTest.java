/*
 * Tests the forum list. It checks the rows shown and the extras passed when a topic is opened. It
 * checks that swipe-to-delete works only on the user's own topics and removes the topic and its
 * replies on the server. It also checks that paging restarts after a pull-down refresh. Row counts
 * subtract footer views so that only topics are counted.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import android.content.Intent;
import android.widget.ListView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import com.Calvibex.parentApp.R;

public class BbsActivityTest extends ForumTest {

	@Test
	public void browseTopicsAndOpenOne() {
		BbsActivity screen = openForum();
		ListView list = (ListView) screen.findViewById(R.id.bbs_listview);
		assertEquals("周五亲子运动会", text(list, 0, R.id.bbs_title));
		assertEquals("请问周五的亲子运动会需要准备什么？", text(list, 0, R.id.bbs_content));
		assertEquals("李朵朵", text(list, 0, R.id.bbs_addname));
		assertEquals("绘本推荐", text(list, 1, R.id.bbs_title));

		// Clicking row 0 must start BbsItemActivity, passing the topic id as parentid along with
		// its content.
		list.performItemClick(row(list, 0), 0, 0);
		Intent topic = nextStarted(screen);
		assertEquals(BbsItemActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("1", topic.getStringExtra("parentid"));
		assertEquals("请问周五的亲子运动会需要准备什么？", topic.getStringExtra("content"));
	}

	@Test
	public void deleteMyOwnTopicOnly() {
		BbsActivity screen = openForum();
		ListView list = (ListView) screen.findViewById(R.id.bbs_listview);
		// Topic 1 belongs to another user, so deletion is refused and the row stays on the server.
		swipeAndDelete(list, 0);
		assertEquals("无法删除", toast());
		assertNotNull(server.first("bbs", "id", "1"));

		swipeAndDelete(list, 1);
		waitForRequest("deleteBBSbyId");
		assertEquals("删除主题成功", toast());
		// Deleting topic 3 must remove the topic row itself.
		assertNull(server.first("bbs", "id", "3"));
		// It must also remove every reply whose parentid points to topic 3.
		assertNull(server.first("bbs", "parentid", "3"));
		// One topic is left after the deletion.
		assertEquals(1, list.getCount() - list.getFooterViewsCount());
	}

	/** After a pull-down brings a new topic, scrolling to the end loads the second page again. */
	@Test
	public void afterANewTopicTheNextPageIsTheSecondAgain() {
		// Adds twelve topics (i from 10 to 21). Together with the two existing topics this makes
		// 14: a first page of 10 and a second page of 4.
		for (int i = 10; i < 22; i++) {
			server.insert("bbs", "id", "" + (100 + i), "classid", "2001", "comid", "1001", "parentid", "0", "title", "话题" + i,
					"content", "", "adduid", "3002", "adduname", "李朵朵", "addutype", "2", "lasttime", "2025-05-" + i + " 08:00:00");
		}
		BbsActivity screen = openForum();
		ListView list = (ListView) screen.findViewById(R.id.bbs_listview);
		waitFor(() -> list.getCount() - list.getFooterViewsCount() == 10);
		scrollToTheEnd(screen, list);
		waitFor(() -> list.getCount() - list.getFooterViewsCount() == 14);
		// One more topic makes 15 in total. After the refresh the first page holds 10 again, so
		// the next scroll must ask for page two and reach 15, not 14.
		server.insert("bbs", "id", "200", "classid", "2001", "comid", "1001", "parentid", "0", "title", "新话题", "content", "",
				"adduid", "3002", "adduname", "李朵朵", "addutype", "2", "lasttime", "2025-06-09 08:00:00");
		((PtrFrameLayout) screen.findViewById(R.id.bbs_ptrlayout)).autoRefresh(true);
		waitFor(() -> list.getCount() - list.getFooterViewsCount() == 10);
		scrollToTheEnd(screen, list);
		waitFor(() -> list.getCount() - list.getFooterViewsCount() == 15);
	}
}
