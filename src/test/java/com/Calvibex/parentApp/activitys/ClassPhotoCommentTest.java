/*
 * Tests comments and likes on a class photo, reached through the gallery's first photo and its
 * comment count. A posted comment appears at the top and raises the count. Deleting another user's
 * comment is refused, while the user's own can be deleted. The tests also like the photo and
 * refuse an empty comment. The private helpers swipe a row to reveal its delete button and scroll
 * a row into view to read it.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.parentApp.R;

public class ClassPhotoCommentTest extends AlbumTest {

	@Test
	public void commentOnAPhotoAndDeleteMyComment() {
		login();
		ClassPhotoCommentActivity screen = openComments();
		ListView list = (ListView) screen.findViewById(R.id.photo_comment_list);
		// Photo 7023 starts with one comment.
		assertEquals("评论：1", text(screen, R.id.tv_comment_num));

		click(screen, R.id.imgbtn_comment);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_edit).getVisibility());
		type(screen, R.id.et_comment, "照片拍得真好");
		click(screen, R.id.btn_sendComment);
		waitFor(() -> "评论：2".equals(text(screen, R.id.tv_comment_num)));
		assertEquals("评论成功", toast());
		Map<String, String> mine = server.first("comments", "commentuid", "3001", "infoid", "7023");
		assertEquals("7023", mine.get("infoid"));
		assertEquals("照片拍得真好", mine.get("content"));
		// The new comment is at row 0, newest first.
		assertEquals("照片拍得真好", comment(list, 0));

		// 别人的评论删不了，自己的可以
		swipeAndDelete(list, 1);
		assertEquals("无法删除", toast());
		// Both comments are still on the server after the refused delete.
		assertEquals(2, server.find("comments", "infoid", "7023").size());
		swipeAndDelete(list, 0);
		waitFor(() -> "评论：1".equals(text(screen, R.id.tv_comment_num)));
		assertEquals("删除评论成功", toast());
		assertTrue(server.find("comments", "commentuid", "3001", "infoid", "7023").isEmpty());
		// Once the user's own comment is deleted, the other comment moves up to row 0.
		assertEquals("孩子们笑得真开心", comment(list, 0));
	}

	@Test
	public void likeThePhotoForItsTeacher() {
		login();
		ClassPhotoCommentActivity screen = openComments();
		click(screen, R.id.cb_zan);
		waitFor(() -> server.first("zans", "infoid", "7023", "type", "2", "uid", "3001") != null);
		// The like is stored with zid 1101.
		assertEquals("1101", server.first("zans", "infoid", "7023", "uid", "3001").get("zid"));
	}

	@Test
	public void anEmptyCommentIsNotSent() {
		login();
		ClassPhotoCommentActivity screen = openComments();
		click(screen, R.id.imgbtn_comment);
		click(screen, R.id.btn_sendComment);
		assertEquals("发送内容不能为空", toast());
		assertTrue(server.find("comments", "commentuid", "3001", "infoid", "7023").isEmpty());
	}

	/** From the gallery's first photo, taps 查看评论 and waits for the comments. */
	private ClassPhotoCommentActivity openComments() {
		ClassPhotogalleryActivity gallery = openFirstPhoto();
		click(gallery, R.id.tv_num);
		ClassPhotoCommentActivity screen = launch(ClassPhotoCommentActivity.class, nextStarted(gallery));
		// Waits until the count label is filled before returning.
		waitFor(() -> text(screen, R.id.tv_comment_num).startsWith("评论："));
		return screen;
	}

	/** Drags the comment row to the left and taps the delete button that shows. */
	private void swipeAndDelete(ListView list, int position) {
		ViewGroup row = (ViewGroup) row(list, position);
		// The drag runs from x 300 to x 100 at the row's vertical centre.
		int y = row.getTop() + row.getHeight() / 2;
		drag(list, 300, y, 100, y);
		// The row's second child is the menu revealed by the swipe, and its first child is the
		// delete button. performClick returning true means a listener handled the tap.
		ViewGroup menu = (ViewGroup) row.getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertTrue(menu.getChildAt(0).performClick());
	}

	/** Scrolls the list to the comment and gives its row. */
	private View row(ListView list, int position) {
		// Header views shift adapter positions, so their count is added.
		int p = position + list.getHeaderViewsCount();
		list.setSelection(p);
		// The selection takes effect only after layout, so the helper waits until p is visible.
		// getChildAt takes an index relative to the first visible row.
		waitFor(() -> list.getFirstVisiblePosition() <= p && p <= list.getLastVisiblePosition());
		return list.getChildAt(p - list.getFirstVisiblePosition());
	}

	private String comment(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.classnews_comment_content)).getText().toString();
	}
}
