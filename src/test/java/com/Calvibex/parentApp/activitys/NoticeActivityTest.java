/*
 * Checks the notice screen in two modes chosen by the type extra: type 3 lists notices and type 2
 * lists pick-up records. The open helper launches the screen, checks its title and the empty
 * prompt, then taps the prompt to load from the server. The tests read rows through row and text.
 * One test deletes a notice through the context menu; the other opens the photo of a pick-up
 * record.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.entrys.ChatKeng;
import com.lidroid.xutils.db.sqlite.Selector;

public class NoticeActivityTest extends SchoolTest {

	private NoticeActivity open(String type, String title) {
		NoticeActivity screen = launch(NoticeActivity.class,
				new Intent().putExtra("type", type).putExtra("title", title));
		assertEquals(title, text(screen, R.id.noticeTitle));
		// The list starts empty, and loading runs only after the prompt is tapped.
		assertEquals("啥也没有,点击重新加载", text(screen, R.id.progress_text));
		click(screen, R.id.progress_text);
		waitForRequest("GetAllNoticeByRid0129");
		return screen;
	}

	@Test
	public void readsTheNoticesAndDeletesOne() throws Exception {
		login();
		NoticeActivity screen = open("3", "通知列表");
		ListView list = (ListView) screen.findViewById(R.id.noticelistview);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// The first notice's title, content, author and short time are all checked from its row.
		View first = row(screen, R.id.noticelistview, 0);
		assertEquals("秋季运动会", text(first, R.id.news_title));
		assertEquals("本周五上午九点在操场举行秋季运动会，请家长准时参加。", text(first, R.id.news_content));
		assertEquals("发布人  陈老师", text(first, R.id.news_teachername));
		assertEquals("时间：11/10", text(first, R.id.news_lasttiem));
		assertEquals("体检通知", text(row(screen, R.id.noticelistview, 1), R.id.news_title));

		// 长按第一条，选“删除”
		screen.onContextItemSelected(new RoboMenuItem(R.id.action_delete) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// RoboMenuItem carries no menu info, so the override supplies what a long press on
				// row 0 would give; that info decides which notice is deleted.
				return new AdapterView.AdapterContextMenuInfo(first, 0, 0);
			}
		});
		// Deleting drops the first notice, so the second moves up to position 0.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("体检通知", text(row(screen, R.id.noticelistview, 0), R.id.news_title));
		// Afterwards the local ChatKeng table holds two rows for uid 3001.
		assertEquals(2, app().db.findAll(Selector.from(ChatKeng.class).where("uid", "=", "3001")).size());
	}

	@Test
	public void readsThePickUpRecordsAndOpensAPhoto() {
		login();
		NoticeActivity screen = open("2", "考勤信息列表");
		ListView list = (ListView) screen.findViewById(R.id.noticelistview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The second record names the person who picked the child up and carries a photo.
		View record = row(screen, R.id.noticelistview, 1);
		assertEquals(" 接送人 :王小明妈妈", text(record, R.id.notice_author));
		assertEquals("王小明已由妈妈接走", text(record, R.id.notice_title));
		// Because this record has a photo, its image view is visible and tapping the row's layout
		// opens the viewer.
		assertEquals(View.VISIBLE, record.findViewById(R.id.img_src_notice).getVisibility());

		record.findViewById(R.id.layout_notice).performClick();
		Intent photo = nextStarted(screen);
		assertEquals(ShowImageActivity.class.getName(), photo.getComponent().getClassName());
		// The viewer receives a one-element URL array under the server's files path, together with
		// the record text as content.
		assertArrayEquals(new String[] {server.base() + "/files/pickup1.png"}, photo.getStringArrayExtra("photoUrl"));
		assertEquals("王小明已由妈妈接走", photo.getStringExtra("content"));
	}
}
