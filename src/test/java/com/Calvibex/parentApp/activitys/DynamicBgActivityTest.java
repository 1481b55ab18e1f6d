/*
 * Changes the feed's cover picture in three ways and checks the picture stored in the local
 * database each time. A long press on the feed's top layout and the "change" menu item start
 * DynamicBgActivity. From there, an album pick is answered through a fake MediaStore provider and
 * a document URI, and a camera shot goes through takePhoto. A preset is chosen in
 * BackgroundActivity and passed back. Each path ends with result code 2 and the chosen bytes saved
 * for user 3001 under key "dynamic".
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import com.Calvibex.parentApp.fragments.FeedTest;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.entrys.Background;
import com.Calvibex.parentApp.fragments.DynamicFragment;
import com.Calvibex.parentApp.uploadpic.UploadPhotosTest;
import com.lidroid.xutils.db.sqlite.Selector;

public class DynamicBgActivityTest extends FeedTest {
	/**
	 * Encodes a blank w by h ARGB bitmap as PNG, giving small image bytes whose width can be
	 * checked later on the cover.
	 */
	private static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Reads the stream to its end in 4096-byte chunks; a read returning 0 or -1 stops the loop.
	 */
	private static byte[] readAll(java.io.InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Reads back user 3001's saved cover bytes; a saved row must exist, since getPicture is called
	 * on what findFirst returns.
	 */
	private byte[] cover() throws Exception {
		Background b = app().db.findFirst(Selector.from(Background.class).where("uid", "=", "3001").and("key", "=", "dynamic"));
		return b.getPicture();
	}

	@Test
	public void changeTheFeedCoverFromAlbumCameraOrPresets() throws Exception {
		FragmentActivity feed = feed();
		ExpandableListView list = (ExpandableListView) feed.findViewById(R.id.dynamiclistview);
		View top = list.getAdapter().getView(0, null, list).findViewById(R.id.topLayout);
		DynamicFragment f = fragment(feed);
		// 长按封面，选“更换背景”
		assertTrue(top.performLongClick());
		f.onContextItemSelected(new RoboMenuItem(R.id.action_change));
		Intent change = nextStarted(feed);

		DynamicBgActivity bg = launch(DynamicBgActivity.class, change);
		click(bg, R.id.photoAlbum);
		byte[] photo = png(3, 5);
		File file = File.createTempFile("album", ".png");
		Files.write(file.toPath(), photo);
		// Registers the fake media provider so the document URI below resolves, through the DATA
		// column, to the temp file's path.
		Robolectric.setupContentProvider(UploadPhotosTest.MediaStoreImages.class, MediaStore.AUTHORITY);
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, file.getPath());
		long id = ContentUris.parseId(app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
		// The picker's result goes back to the intent the album button started; the URI names the
		// inserted row as "image:" plus its id.
		shadowOf(bg).receiveResult(nextStarted(bg), Activity.RESULT_OK,
				new Intent().setData(DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:" + id)));
		assertEquals(2, shadowOf(bg).getResultCode());
		assertArrayEquals(photo, cover());
		// Passing result code 2 to the fragment makes it reload the cover; the 3-pixel width shows
		// the new picture is drawn.
		f.onActivityResult(2, 2, null);
		assertEquals(3, ((BitmapDrawable) top.getBackground()).getBitmap().getWidth());

		bg = launch(DynamicBgActivity.class, change);
		click(bg, R.id.takePicture);
		byte[] shot = takePhoto(bg);
		assertEquals(2, shadowOf(bg).getResultCode());
		assertArrayEquals(shot, cover());

		bg = launch(DynamicBgActivity.class, change);
		click(bg, R.id.myself);
		Intent presets = nextStarted(bg);
		BackgroundActivity p = launch(BackgroundActivity.class, presets);
		GridView grid = (GridView) p.findViewById(R.id.gridview_bg);
		assertEquals(2, grid.getAdapter().getCount());
		// Picks the second preset; BackgroundActivity answers with code 3, which the test then
		// hands back to the cover screen.
		grid.performItemClick(null, 1, 1);
		assertEquals(3, shadowOf(p).getResultCode());
		shadowOf(bg).receiveResult(presets, 3, null);
		assertEquals(2, shadowOf(bg).getResultCode());
		// The stored cover must equal the raw bytes of the bigphoto drawable resource.
		assertArrayEquals(readAll(p.getResources().openRawResource(R.drawable.bigphoto)), cover());
	}
}
