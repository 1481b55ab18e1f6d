/*
 * Tests class announcements opened from the kindergarten tab. The list shows one item with its
 * title and author, and a tap opens the detail screen with title, content and time. A second test
 * swaps in an empty server answer. It checks that a pull-down still ends and keeps the existing
 * row.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.content.Intent;
import android.widget.ListView;

import com.Calvibex.parentApp.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import server.Server;

public class ClassNewsActivityTest extends SchoolTest {

	@Test
	public void browsesTheClassAnnouncementsAndOpensOne() {
		login();
		ClassNewsActivity screen = fromKindergartenTab(R.id.youer_classnews, ClassNewsActivity.class);
		waitForRequest("GetNewsByClassid1");
		ListView list = (ListView) screen.findViewById(R.id.classnewslistview);
		// The adapter count includes footer views, so one announcement shows as 1 plus the
		// footers.
		waitFor(() -> list.getAdapter().getCount() == 1 + list.getFooterViewsCount());
		assertEquals("大一班植树活动", text(row(screen, R.id.classnewslistview, 0), R.id.title));
		assertEquals("作者：陈老师", text(row(screen, R.id.classnewslistview, 0), R.id.author));

		clickRow(screen, R.id.classnewslistview, 0);
		Intent detail = nextStarted(screen);
		assertEquals(ClassNewsItemActivity.class.getName(), detail.getComponent().getClassName());
		ClassNewsItemActivity item = launch(ClassNewsItemActivity.class, detail);
		assertEquals("班级公告", text(item, R.id.item_toptitle));
		assertEquals("大一班植树活动", text(item, R.id.item_title));
		assertEquals("本周大一班小朋友在园内种下了三棵小树。", text(item, R.id.item_content));
		assertEquals("2025-03-12 15:00:00", text(item, R.id.item_time));
	}

	@Test
	public void anEmptyAnswerEndsThePullDown() {
		login();
		ClassNewsActivity screen = fromKindergartenTab(R.id.youer_classnews, ClassNewsActivity.class);
		waitForRequest("GetNewsByClassid1");
		// Replaces the handler so the refresh gets an empty body.
		server.route("GetNewsByClassid1", p -> Server.asmx(""));
		PtrFrameLayout ptr = (PtrFrameLayout) screen.findViewById(R.id.classnews_ptrlayout);
		ptr.autoRefresh(true);
		// Waits for two requests in the log, the first load and the refresh, and for the pull-down
		// to have stopped.
		waitFor(() -> server.log().stream().filter(l -> l.startsWith("GetNewsByClassid1 ")).count() == 2 && !ptr.isRefreshing());
		// Subtracting the one footer leaves the single announcement, so the empty answer did not
		// clear the list.
		assertEquals(1, ((ListView) screen.findViewById(R.id.classnewslistview)).getAdapter().getCount() - 1);
	}
}
