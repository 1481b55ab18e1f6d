/*
 * Opens the notice history from the notices screen's record button. It checks that the type extra
 * is passed on and that the first page is requested. It then checks that three old notices are
 * listed.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.content.Intent;
import android.widget.ListView;

import com.Calvibex.parentApp.R;

public class NoticeRecordActivityTest extends SchoolTest {

	@Test
	public void readsTheNoticeHistory() {
		login();
		NoticeActivity notices = launch(NoticeActivity.class,
				new Intent().putExtra("type", "3").putExtra("title", "通知列表"));
		click(notices, R.id.record);
		Intent history = nextStarted(notices);
		// The history screen receives the same type the notices screen was opened with.
		assertEquals("3", history.getStringExtra("type"));

		NoticeRecordActivity screen = launch(NoticeRecordActivity.class, history);
		waitForRequest("GetAllOldNoticeByRid");
		// The first request must ask for page 1.
		assertTrue(server.log().stream().anyMatch(l -> l.startsWith("GetAllOldNoticeByRid ") && l.contains("page=1")));
		ListView list = (ListView) screen.findViewById(R.id.noticelistview);
		// The adapter count includes footer views, so three notices make 3 plus the footer count.
		waitFor(() -> list.getAdapter().getCount() == 3 + list.getFooterViewsCount());
		assertEquals("秋季运动会", text(row(screen, R.id.noticelistview, 0), R.id.news_title));
		assertEquals("3月3日正常入园，请家长8点前送孩子到园。", text(row(screen, R.id.noticelistview, 2), R.id.news_content));
	}
}
