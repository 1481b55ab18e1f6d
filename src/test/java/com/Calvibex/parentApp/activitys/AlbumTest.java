package com.Calvibex.parentApp.activitys;

import org.robolectric.shadows.ShadowToast;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.R;

/** Helpers of the class photo tests. */
public abstract class AlbumTest extends SchoolTest {

	/**
	 * Opens the class album at the position from the kindergarten tab's class albums (the app's screen width noted as
	 * WelcomeActivity does) and waits for its first page.
	 */
	protected ClassPhotoListActivity openAlbum(int position) {
		app().sethWidth(app().getResources().getDisplayMetrics().widthPixels / 7);
		ClassPhotos albums = fromKindergartenTab(R.id.youer_photos, ClassPhotos.class);
		GridView list = (GridView) albums.findViewById(R.id.classphoto_listview);
		waitFor(() -> list.getChildCount() > position);
		list.performItemClick(list.getChildAt(position), position, 0);
		ClassPhotoListActivity screen = launch(ClassPhotoListActivity.class, nextStarted(albums));
		GridView grid = (GridView) screen.findViewById(R.id.classphoto_gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
		return screen;
	}

	/** Opens the first album (6001) and taps its first photo: the gallery starts as the album screen asks. */
	protected ClassPhotogalleryActivity openFirstPhoto() {
		ClassPhotoListActivity album = openAlbum(0);
		GridView grid = (GridView) album.findViewById(R.id.classphoto_gridview);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ClassPhotogalleryActivity screen = launch(ClassPhotogalleryActivity.class, nextStarted(album));
		waitForRequest("GetBabyZan1");
		return screen;
	}

	/** The text of the latest toast shown by ToastUtil (a toast with its own view). */
	protected static String viewToast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null || t.getView() == null ? null
				: ((TextView) t.getView().findViewById(R.id.tv_message)).getText().toString();
	}

	/** A finger drag on the view from (x0, y0) to (x1, y1). */
	protected static void drag(View v, int x0, int y0, int x1, int y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10,
					y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
	}
}
