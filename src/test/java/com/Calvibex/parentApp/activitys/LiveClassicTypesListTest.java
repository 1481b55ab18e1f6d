/*
 * Checks the course-type list reached from the classic home page. The first type button opens type
 * 1, whose list shows three entries. Tapping the third entry starts nothing, while tapping the
 * first opens a course. The type popup then reloads the list for another type.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.Calvibex.parentApp.R;

public class LiveClassicTypesListTest extends CourseTest {

	@Test
	public void aTypesCoursesAndSwitchingType() {
		ClassicHomePageActivity home = openHome();
		// The first child of typesGroup is the first type; clicking it starts the list screen with
		// id 1.
		assertTrue(((LinearLayout) home.findViewById(R.id.typesGroup)).getChildAt(0).performClick());
		Intent type = nextStarted(home);
		assertEquals("1", type.getStringExtra("id"));
		LiveClassicTypesListActivity screen = launch(LiveClassicTypesListActivity.class, type);
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// Rows load after the screen starts, so the test waits for exactly three children.
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("儿歌律动", text(list.getChildAt(0), R.id.classicname));
		assertEquals("故事表演", text(list.getChildAt(1), R.id.classicname));
		list.performItemClick(list.getChildAt(2), 2, 2);
		// The third row starts nothing, so nextStarted returns null.
		assertNull(nextStarted(screen));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The first row opens course 21; the check itself is shared with ClassicHomePageTest.
		ClassicHomePageTest.assertCourse(nextStarted(screen), "21", 2);

		click(screen, R.id.tv_types);
		ListView types = (ListView) popup().findViewById(R.id.listview2);
		// Choosing popup position 1 reloads the list with that type, which has two courses.
		types.performItemClick(null, 1, 1);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("趣味手工", text(list.getChildAt(0), R.id.classicname));
	}
}
