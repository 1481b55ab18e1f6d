/*
 * Checks the baby photo grid of PostPhotoActivity and replaces one of its four photos with a
 * camera shot. After the upload the screen runs a refresh animation, so the test uses step: it
 * moves a fake clock forward and runs one looper task at a time until the grid has reloaded and
 * shows the new relation label. Finally it checks the server's baby_photos row.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;

public class PostPhotoActivityTest extends AppTest {

	@Test
	public void showsPickUpPhotosAndReplacesOne() throws Exception {
		login();
		PostPhotoActivity screen = launch(PostPhotoActivity.class, null);
		waitForRequest("GetBabyImg");
		GridView grid = (GridView) screen.findViewById(R.id.postView);
		waitFor(() -> grid.getChildCount() == 4);
		assertEquals("妈妈", relative(grid, 0));
		assertEquals("爸爸", relative(grid, 1));

		grid.getChildAt(2).findViewById(R.id.change).performClick();
		// Item 2 of the relation dialog sets the label that is later expected in grid cell 2 and
		// in the row's guanxi3.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		clickInPopup(R.id.bottom_takephoto);
		takePhoto(screen);
		// the upload ends in a pull-to-refresh animation, which idling the looper never finishes: step the clock
		step(() -> server.log().stream().filter(l -> l.startsWith("GetBabyImg")).count() == 2);
		step(() -> "爷爷".equals(relative(grid, 2)));
		assertEquals("上传成功", toast());
		Map<String, String> row = server.first("baby_photos", "babyid", "3001");
		assertEquals("爷爷", row.get("guanxi3"));
		// Only the part up to the last slash is compared, leaving out the stored file name.
		assertEquals(server.base() + "/files/", row.get("imgurl3").substring(0, row.get("imgurl3").lastIndexOf('/') + 1));
	}

	/**
	 * Reads the laid-out child views, so i must be below the grid's child count.
	 */
	private static String relative(GridView grid, int i) {
		return ((TextView) grid.getChildAt(i).findViewById(R.id.relative)).getText().toString();
	}

	/**
	 * Each round advances the clock by 16 ms and runs at most one pending main-looper task, for up
	 * to 2000 rounds (32 seconds of fake time); the final assert fails the test if the condition
	 * never held.
	 */
	private static void step(BooleanSupplier condition) {
		for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			sleep(2);
		}
		assertEquals(true, condition.getAsBoolean());
	}
}
