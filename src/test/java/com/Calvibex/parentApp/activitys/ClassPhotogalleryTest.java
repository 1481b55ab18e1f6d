/*
 * Tests the full-screen photo gallery opened on an album's first photo: swiping to the next photo,
 * liking and unliking it, and refusing a blank comment. Each test logs in first. It then checks
 * the fake server's tables or request log to confirm what the screen sent.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.Calvibex.parentApp.R;

public class ClassPhotogalleryTest extends AlbumTest {

	@Test
	public void swipeThroughTheAlbumFullScreen() {
		login();
		ClassPhotogalleryActivity screen = openFirstPhoto();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.photoview);
		assertEquals("1/23", title(screen));
		// The title counts 23 photos while the pager adapter holds 21 pages; the test pins both
		// values as they stand.
		assertEquals(21, pager.getAdapter().getCount());

		// A leftward drag from x 300 to x 40 moves the pager to the next page.
		drag(pager, 300, 200, 40, 200);
		waitFor(() -> pager.getCurrentItem() == 1);
		assertEquals("2/23", title(screen));
		// Showing a photo requests its like data, here for the second photo, id 7022.
		waitFor(() -> server.log().stream().anyMatch(l -> l.startsWith("GetBabyZan1 ") && l.contains("id=7022")));
	}

	@Test
	public void likeAndUnlikeAPhoto() {
		login();
		ClassPhotogalleryActivity screen = openFirstPhoto();
		CheckBox zan = (CheckBox) screen.findViewById(R.id.cb_zan);
		assertFalse(zan.isChecked());

		click(screen, R.id.cb_zan);
		waitFor(() -> "赞成功".equals(viewToast()));
		assertEquals("已赞", zan.getText().toString());
		// A like is stored as one zans row keyed by photo id 7023, type 2 and the logged-in user
		// 3001.
		assertEquals(1, server.find("zans", "infoid", "7023", "type", "2", "uid", "3001").size());

		click(screen, R.id.cb_zan);
		waitFor(() -> "取消赞成功".equals(viewToast()));
		assertFalse(zan.isChecked());
		assertTrue(server.find("zans", "infoid", "7023", "uid", "3001").isEmpty());
		// Unliking removes only this user's row; another user's like on the same photo stays, so
		// one row remains.
		assertEquals(1, server.find("zans", "infoid", "7023").size());
	}

	@Test
	public void anEmptyCommentIsNotSent() {
		login();
		ClassPhotogalleryActivity screen = openFirstPhoto();
		click(screen, R.id.photo_comment);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_edit).getVisibility());
		// Two spaces count as empty, so the send is refused and no comment row appears for this
		// user and photo.
		type(screen, R.id.photo_comment_edittext, "  ");
		click(screen, R.id.photo_replay);
		assertEquals("发送内容不能为空", toast());
		assertTrue(server.find("comments", "commentuid", "3001", "infoid", "7023").isEmpty());
	}

	private static String title(ClassPhotogalleryActivity screen) {
		return ((TextView) screen.findViewById(R.id.tv_title)).getText().toString();
	}
}
