/*
 * Checks the post screen two ways, each ending with a diary row on the test server. From the
 * feed's top menu, it refuses an empty text post, then publishes text as BabyText for baby 3001.
 * Opened directly with where=uploadpic, it refuses a post with no photo, takes one from a content
 * picker and publishes it as BabyPhoto. The uploaded bytes are then compared with the file the
 * server stored.
 */
package com.Calvibex.parentApp.sendspeech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import org.junit.Test;

import com.Calvibex.parentApp.fragments.FeedTest;
import com.Calvibex.parentApp.R;

public class PublishedActivityTest extends FeedTest {
	@Test
	public void publishTextAndEmptyRefused() {
		// 动态页右上角“发表”，选“发文字”
		android.support.v4.app.FragmentActivity feed = feed();
		// feed() comes from FeedTest; the top menu opens a popup whose send-speech item starts
		// PublishedActivity.
		click(feed, R.id.topmenubt);
		clickInPopup(R.id.dynamic_sendspeech);
		PublishedActivity a = launch(PublishedActivity.class, nextStarted(feed));
		click(a, R.id.btn_publish);
		assertEquals("发表内容不能为空", toast());
		type(a, R.id.published_content, "今天天气真好");
		click(a, R.id.btn_publish);
		waitForRequest("InsertBabyGrowdiary0415");
		assertEquals("发表成功", toast());
		// On success the screen sets result code 5.
		assertEquals(5, shadowOf(a).getResultCode());
		// The new diary is found by its content text.
		Map<String, String> d = server.first("diaries", "content", "今天天气真好");
		assertEquals("BabyText", d.get("type"));
		assertEquals("3001", d.get("babyid"));
	}

	@Test
	public void publishPhotosFromTheAlbum() {
		login();
		PublishedActivity a = launch(PublishedActivity.class, new Intent().putExtra("where", "uploadpic"));
		click(a, R.id.btn_publish);
		assertEquals("请选择照片", toast());
		GridView grid = (GridView) a.findViewById(R.id.published_grid);
		// With no photo chosen the grid holds one cell, and tapping it starts a GET_CONTENT
		// picker.
		grid.performItemClick(null, 0, 0);
		Intent pick = nextStarted(a);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		byte[] photo = {1, 2, 3, 4, 5};
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The shadow content resolver returns these five bytes for the URI, so they are what the
		// screen reads as the photo.
		shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(photo));
		// Delivers the picker's result directly, with the chosen URI as data; the grid grows to
		// two cells.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(2, grid.getAdapter().getCount());
		type(a, R.id.published_content, "全家去爬山");
		click(a, R.id.btn_publish);
		waitForRequest("InsertBabyGrowdiary0415");
		assertEquals("发表成功", toast());
		// For a photo post the typed text is stored as the title, and content holds the file's
		// URL.
		Map<String, String> d = server.first("diaries", "title", "全家去爬山");
		assertEquals("BabyPhoto", d.get("type"));
		assertTrue(d.get("content").startsWith(server.base() + "/files/"));
		// Cuts off the base URL and the 7 characters of "/files/" to get the file's key in
		// server.files, whose bytes must be the picked ones.
		assertArrayEquals(photo, server.files.get(d.get("content").substring(server.base().length() + 7)));
	}
}
