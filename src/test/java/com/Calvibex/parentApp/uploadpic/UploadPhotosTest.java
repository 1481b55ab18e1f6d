/*
 * Checks picking photos on the phone and uploading them into class album 6002, starting from
 * AlbumTest's openAlbum. phoneAlbums writes eight image files and registers each with
 * MediaStoreImages, an in-memory SQLite content provider under the media store authority: seven in
 * DCIM/Camera, one in Pictures/Screenshots. openCameraAlbum goes from the album screen through the
 * bucket picker to the camera bucket's grid, keeping the album screen and the picker intent in
 * fields so a test can hand the upload result back. The tests cover a two-photo upload, failed
 * uploads sent again, and the six-photo limit.
 */
package com.Calvibex.parentApp.uploadpic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.activitys.AlbumTest;
import com.Calvibex.parentApp.activitys.ClassPhotoListActivity;

import server.Server;

public class UploadPhotosTest extends AlbumTest {
	/**
	 * Used by the setup, by the folder move in the failure test and by the byte comparison.
	 */
	private final File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");

	/** The phone's pictures: 7 in the camera album, 1 screenshot, as files with their media store rows. */
	@Before
	public void phoneAlbums() throws IOException {
		// Registered before the inserts below, which reach this provider through the app's content
		// resolver.
		Robolectric.setupContentProvider(MediaStoreImages.class, MediaStore.AUTHORITY);
		for (int i = 1; i <= 8; i++) {
			// i from 1 to 7 goes to Camera and 8 to Screenshots, giving the bucket counts 7 and 1.
			File dir = i < 8 ? camera : new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots");
			dir.mkdirs();
			File f = new File(dir, "IMG_" + i + ".png");
			try (FileOutputStream out = new FileOutputStream(f)) {
				// Contents cycle through three server images by i % 3 + 1: i=1 gives photo2, i=2
				// photo3, i=3 photo1, and IMG_6 gets photo1.
				out.write(server.files.get("photo" + (i % 3 + 1) + ".png"));
			}
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, f.getPath());
			// The bucket id is the folder path's hashCode, so all files in one folder share one
			// bucket.
			v.put(MediaStore.Images.Media.BUCKET_ID, dir.getPath().hashCode());
			v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir.getName());
			// DATE_ADDED rises with i, giving a fixed order to any sort by date.
			v.put(MediaStore.Images.Media.DATE_ADDED, 1717200000 + i);
			app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}
	}

	@Test
	public void pickPhotosFromThePhoneAndUploadThemToAClassAlbum() throws IOException {
		login();
		ImageGridActivity screen = openCameraAlbum();
		GridView grid = (GridView) screen.findViewById(R.id.gridview);
		grid.getChildAt(0).performClick();
		grid.getChildAt(1).performClick();
		assertEquals("完成(2)", ((TextView) screen.findViewById(R.id.bt)).getText().toString());

		click(screen, R.id.bt);
		waitFor(screen::isFinishing);
		// The grid screen finishes with result code 5 once the upload is done.
		assertEquals(5, shadowOf(screen).getResultCode());
		List<Map<String, String>> photos = server.find("photos", "photoid", "6002");
		// Album 6002 has four rows after the two photos are sent; the last one is checked.
		assertEquals(4, photos.size());
		Map<String, String> last = photos.get(3);
		assertEquals("王小明", last.get("lastman"));
		assertEquals("3001", last.get("teaid"));
		// The stored file name is the part of photourl after the last slash.
		String name = last.get("photourl").substring(last.get("photourl").lastIndexOf('/') + 1);
		assertArrayEquals(java.nio.file.Files.readAllBytes(new File(camera, "IMG_6.png").toPath()), server.files.get(name));

		// 相册里就有了
		shadowOf(album).receiveResult(upload, 5, null);
		GridView grid2 = (GridView) album.findViewById(R.id.classphoto_gridview);
		waitFor(() -> grid2.getAdapter().getCount() == 4);
	}

	/** A photo that can't be read, or an upload the server fails, closes the dialog; the photos can then be sent again. */
	@Test
	public void aFailedUploadCanBeSentAgain() {
		login();
		ImageGridActivity screen = openCameraAlbum();
		GridView grid = (GridView) screen.findViewById(R.id.gridview);
		grid.getChildAt(0).performClick();
		grid.getChildAt(1).performClick();
		File moved = new File(camera.getParentFile(), "Moved");
		// Renaming the camera folder makes the chosen files unreadable, so the send fails, the
		// dialog closes and a failure toast shows; the folder is then moved back.
		assertTrue(camera.renameTo(moved));
		click(screen, R.id.bt);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("上传失败", toast());
		assertTrue(moved.renameTo(camera));

		// A null route takes FileUploadImage off the server and returns the old endpoint, so this
		// send fails on the server's side; putting the endpoint back lets the third send succeed.
		Server.Endpoint upload = server.route("FileUploadImage", null);
		click(screen, R.id.bt);
		// The dialog opens again, so the failed attempt left the screen ready to send again.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		server.route("FileUploadImage", upload);
		click(screen, R.id.bt);
		waitFor(screen::isFinishing);
		// Still four rows, so neither failed attempt added one.
		assertEquals(4, server.find("photos", "photoid", "6002").size());
	}

	@Test
	public void atMostSixPhotosArePicked() {
		login();
		ImageGridActivity screen = openCameraAlbum();
		GridView grid = (GridView) screen.findViewById(R.id.gridview);
		// Seven cells are tapped; the seventh is refused with a toast and the count stays at 6.
		for (int i = 0; i < 7; i++) {
			grid.getChildAt(i).performClick();
		}
		waitFor(() -> "最多只能选6张相片".equals(toast()));
		assertEquals("完成(6)", ((TextView) screen.findViewById(R.id.bt)).getText().toString());
	}

	/**
	 * Set by openCameraAlbum so the first test can return the upload result to this screen.
	 */
	private ClassPhotoListActivity album;
	private Intent upload;

	/** On album 6002's screen taps 上传, then the phone's camera album. */
	private ImageGridActivity openCameraAlbum() {
		album = openAlbum(1);
		click(album, R.id.photos_upload);
		IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
		// Both pickers are started for result with request code 4.
		assertEquals(4, pick.requestCode);
		upload = pick.intent;
		BucketPicActivity albums = launch(BucketPicActivity.class, upload);
		GridView buckets = (GridView) albums.findViewById(R.id.gridview);
		// Two buckets, Camera and Screenshots, must be laid out.
		waitFor(() -> buckets.getChildCount() == 2);
		View first = buckets.getChildAt(0);
		assertEquals("Camera", ((TextView) first.findViewById(R.id.bucket_name)).getText().toString());
		assertEquals("7", ((TextView) first.findViewById(R.id.bucket_count)).getText().toString());
		buckets.performItemClick(first, 0, 0);
		IntentForResult next = shadowOf(albums).getNextStartedActivityForResult();
		assertEquals(4, next.requestCode);
		ImageGridActivity screen = launch(ImageGridActivity.class, next.intent);
		GridView grid = (GridView) screen.findViewById(R.id.gridview);
		// Waits until the camera bucket's seven images are laid out.
		waitFor(() -> grid.getChildCount() == 7);
		return screen;
	}

	/** Stands in for the phone's media store: its images table in memory, queried like the real one. */
	public static class MediaStoreImages extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// create(null) opens an in-memory database, so each provider starts empty.
			db = SQLiteDatabase.create(null);
			// Column names match the MediaStore.Images.Media constants used in the inserts.
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, bucket_id TEXT,"
					+ " bucket_display_name TEXT, date_added INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Passes projection, selection and sort straight to the table; the URI is not used, so
			// every images URI reads the same table.
			return db.query("images", projection, selection, args, null, null, sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Returns the given URI with the new row's id appended.
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Delete and update change nothing and report zero rows.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
