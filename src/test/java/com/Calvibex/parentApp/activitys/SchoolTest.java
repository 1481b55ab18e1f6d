package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;

/** The school-information tests: AppTest plus reading texts and the rows of a list. */
abstract class SchoolTest extends AppTest {
	/** A row of a list, as it is laid out on the screen. */
	protected static View row(Activity a, int listId, int position) {
		ListView l = (ListView) a.findViewById(listId);
		shadowOf(l).populateItems();
		return l.getChildAt(position - l.getFirstVisiblePosition());
	}

	/** Taps a row of a list. */
	protected static void clickRow(Activity a, int listId, int position) {
		ListView l = (ListView) a.findViewById(listId);
		assertTrue(l.performItemClick(row(a, listId, position), position, l.getItemIdAtPosition(position)));
	}

	/** Opens the screen through its entry on the main screen's kindergarten tab. */
	protected <T extends Activity> T fromKindergartenTab(int entry, Class<T> screen) {
		TableActivity main = launch(TableActivity.class, new Intent().putExtra("conflict", false).putExtra("account_removed", false));
		click(main, R.id.chat_image);
		click(main, entry);
		Intent next = nextStarted(main);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return launch(screen, next);
	}
}
