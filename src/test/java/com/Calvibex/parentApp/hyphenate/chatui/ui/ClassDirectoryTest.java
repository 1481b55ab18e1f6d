/*
 * Opens the contacts directory from the main screen's chat tab and checks its expandable list,
 * with the teachers group expanded first and the class after it. Tapping a teacher sets
 * IMUIHelper's recorded name, peer id and session key. Tapping a classmate's parent shows a
 * refusal toast instead. A name search then returns one hit that opens a teacher's chat the same
 * way.
 */
package com.Calvibex.parentApp.hyphenate.chatui.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.activitys.TableActivity;
import com.mogujie.tt.utils.IMUIHelper;

public class ClassDirectoryTest extends AppTest {

	@Test
	public void browsesSearchesAndOpensAChat() {
		// lastName is static and may still hold a name from an earlier test, which would let the
		// wait below pass too early.
		IMUIHelper.lastName = null;
		login();
		TableActivity main = launch(TableActivity.class, null);
		click(main, R.id.dynamic_image);
		// contact1 exists only once the tab's content is built, so it is waited for before the
		// click.
		waitFor(() -> main.findViewById(R.id.contact1) != null);
		click(main, R.id.contact1);
		// Waits until the directory request reaches the test server before the list is read.
		waitForRequest("GetParentDirectories");
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.contacts_expandablelistView);
		// teachers first (expanded), then the class
		assertEquals("老师", name(list, 0, R.id.group_text));
		assertEquals("陈老师", name(list, 1, R.id.child_name));
		assertEquals("刘老师", name(list, 2, R.id.child_name));
		assertEquals("大一班", name(list, 3, R.id.group_text));

		// a teacher: registered with the IM service, the chat opens
		list.performItemClick(null, 1, 0);
		waitFor(() -> "陈老师".equals(IMUIHelper.lastName));
		assertEquals(1101, IMUIHelper.lastPeerId);
		// The key is "1_" followed by the peer id, as 1101 here and 1102 after the search show.
		assertEquals("1_1101", IMUIHelper.lastSessionKey);

		// a classmate's parent: refused
		list.performItemClick(null, 3, 0);
		// Clicking the class group at position 3 expanded it, so its first child now sits at
		// position 4.
		assertEquals("李朵朵", name(list, 4, R.id.child_name));
		list.performItemClick(null, 4, 0);
		assertEquals("同学之间不能相互聊天", toast());

		// search by name: the hit opens the same teacher's chat as the list row
		click(main, R.id.me_contacts_search);
		type(main, R.id.me_contacts_search, "刘");
		ListView results = (ListView) main.findViewById(R.id.searchResultlistview);
		assertEquals(View.VISIBLE, main.findViewById(R.id.search_bg).getVisibility());
		assertEquals(1, results.getAdapter().getCount());
		assertEquals("刘老师", name(results, 0, R.id.child_name));
		results.performItemClick(null, 0, 0);
		waitFor(() -> "刘老师".equals(IMUIHelper.lastName));
		assertEquals("1_1102", IMUIHelper.lastSessionKey);
	}

	/**
	 * Builds the row at position with a null convertView and reads its TextView by id;
	 * ExpandableListView is a ListView, so this serves both lists, using flattened positions.
	 */
	static String name(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}
