package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.entrys.Background;
import com.Calvibex.parentApp.fragments.DynamicFragment;
import com.lidroid.xutils.db.sqlite.Selector;

public class DynamicBgActivityTest extends AppTest {
	/** The phone's media store, holding one picture (id 42). */
	public static class Media extends ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			if ("42".equals(args[0])) {
				c.addRow(new Object[] {path});
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static byte[] readAll(java.io.InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	private byte[] cover() throws Exception {
		Background b = app().db.findFirst(Selector.from(Background.class).where("uid", "=", "3001").and("key", "=", "dynamic"));
		return b.getPicture();
	}

	@Test
	public void changeTheFeedCoverFromAlbumCameraOrPresets() throws Exception {
		app().setUid("3001"); app().setUname("王小明"); app().setClassid("2001"); app().setClassname("大一班");
		app().setComid("1001"); app().setPassword("1001,k3001"); app().setUserflag(2); app().setImageUrl("");
		DynamicActivity feed = launch(DynamicActivity.class, null);
		waitForRequest("GetBabyAllContent1");
		ExpandableListView list = (ExpandableListView) feed.findViewById(R.id.dynamiclistview);
		View top = list.getAdapter().getView(0, null, list).findViewById(R.id.topLayout);
		DynamicFragment f = (DynamicFragment) feed.getSupportFragmentManager().getFragments().get(0);
		// 长按封面，选“更换背景”
		assertTrue(top.performLongClick());
		f.onContextItemSelected(new RoboMenuItem(R.id.action_change));
		Intent change = nextStarted(feed);

		DynamicBgActivity bg = launch(DynamicBgActivity.class, change);
		click(bg, R.id.photoAlbum);
		byte[] photo = png(3, 5);
		File file = File.createTempFile("album", ".png");
		Files.write(file.toPath(), photo);
		Media.path = file.getPath();
		Robolectric.setupContentProvider(Media.class, "media");
		shadowOf(bg).receiveResult(nextStarted(bg), Activity.RESULT_OK,
				new Intent().setData(DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:42")));
		assertEquals(2, shadowOf(bg).getResultCode());
		assertArrayEquals(photo, cover());
		f.onActivityResult(2, 2, null);
		assertEquals(3, ((BitmapDrawable) top.getBackground()).getBitmap().getWidth());

		bg = launch(DynamicBgActivity.class, change);
		click(bg, R.id.takePicture);
		Intent camera = nextStarted(bg);
		byte[] shot = png(4, 4);
		Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), shot);
		shadowOf(bg).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(2, shadowOf(bg).getResultCode());
		assertArrayEquals(shot, cover());

		bg = launch(DynamicBgActivity.class, change);
		click(bg, R.id.myself);
		Intent presets = nextStarted(bg);
		BackgroundActivity p = launch(BackgroundActivity.class, presets);
		GridView grid = (GridView) p.findViewById(R.id.gridview_bg);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		assertEquals(3, shadowOf(p).getResultCode());
		shadowOf(bg).receiveResult(presets, 3, null);
		assertEquals(2, shadowOf(bg).getResultCode());
		assertArrayEquals(readAll(p.getResources().openRawResource(R.drawable.bigphoto)), cover());
	}
}
