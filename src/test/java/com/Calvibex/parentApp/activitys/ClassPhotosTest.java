/*
 * Opens the class album grid and waits for its three albums. It checks the title and photo count
 * on each tile and that the progress view is hidden. It then taps the second album and checks the
 * extras handed to the photo list screen.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;

public class ClassPhotosTest extends AppTest {

	@Test
	public void browseTheClassAlbumsAndOpenOne() {
		login();
		ClassPhotos screen = launch(ClassPhotos.class, null);
		GridView grid = (GridView) screen.findViewById(R.id.classphoto_listview);
		waitFor(() -> grid.getChildCount() == 3);
		assertEquals(View.GONE, screen.findViewById(R.id.classphoto_pl).getVisibility());
		View first = grid.getChildAt(0);
		assertEquals("六一儿童节", text(first, R.id.classphoto_item_title));
		assertEquals("23张", text(first, R.id.classphoto_item_count));
		// An album with no photos still gets a tile, showing a count of zero.
		assertEquals("0张", text(grid.getChildAt(2), R.id.classphoto_item_count));

		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Intent next = nextStarted(screen);
		assertEquals(ClassPhotoListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("6002", next.getStringExtra("photoid"));
		assertEquals("春游踏青", next.getStringExtra("photoname"));
		// photosize is passed as a string, matching the second album's count of two.
		assertEquals("2", next.getStringExtra("photosize"));
	}
}
