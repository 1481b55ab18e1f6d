/*
 * Drives the class-photo list screen against the fake server. It logs in, opens the first album,
 * and checks its title and first page of 22 photos. It then pulls up at the bottom to load page
 * two and taps the 23rd photo to check what the full-screen gallery is started with. The second
 * page must also reach the local cache used offline, so the test waits for 23 cached PhotoDetail
 * rows.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.entrys.PhotoDetail;

public class ClassPhotoListTest extends AlbumTest {

	@Test
	public void browseAnAlbumPageByPageAndOpenAPhoto() {
		login();
		ClassPhotoListActivity screen = openAlbum(0);
		GridView grid = (GridView) screen.findViewById(R.id.classphoto_gridview);
		assertEquals("六一儿童节", ((TextView) screen.findViewById(R.id.photow_title)).getText().toString());
		assertEquals(22, grid.getAdapter().getCount());
		assertEquals(View.GONE, screen.findViewById(R.id.classphotoItem_pl).getVisibility());

		// 滑到底，再上拉加载下一页
		grid.setSelection(21);
		// The pull-up only works once the last item is on screen, so the grid must first scroll to
		// position 21.
		waitFor(() -> grid.getLastVisiblePosition() == 21);
		View refresh = screen.findViewById(R.id.classphoto_refresh2);
		// Dragging the refresh view from y 400 to y 0 is the pull-up gesture; page two adds one
		// photo, so 22 + 1 = 23.
		drag(refresh, 100, 400, 100, 0);
		waitFor(() -> grid.getAdapter().getCount() == 23);
		assertTrue(server.log().stream().anyMatch(l -> l.startsWith("GetClassPhotoByPhotoid ") && l.contains("page=2")));
		// 下一页也存进断网时看的缓存
		waitFor(() -> cached(PhotoDetail.class) == 23);

		grid.setSelection(22);
		waitFor(() -> grid.getLastVisiblePosition() == 22);
		// getChildAt takes an index among the visible children, so adapter position 22 is turned
		// into that index by subtracting the first visible position.
		grid.performItemClick(grid.getChildAt(22 - grid.getFirstVisiblePosition()), 22, 0);
		Intent next = nextStarted(screen);
		assertEquals(ClassPhotogalleryActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(22, next.getIntExtra("position", -1));
		// photosize travels as a string and counts both pages.
		assertEquals("23", next.getStringExtra("photosize"));
		List<?> photos = (List<?>) next.getSerializableExtra("photos");
		assertEquals("7001", ((PhotoDetail) photos.get(22)).getNid());
	}
}
