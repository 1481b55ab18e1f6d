/*
 * Opens the address book from the main screen's "me" tab once the app holds two teachers, one
 * classmate and one friend. It checks the expandable list's flattened rows, where each group
 * header is followed by its members. Tapping a portrait opens that member's profile, and tapping a
 * member row starts a chat with their id and name. Typing in the search box narrows a separate
 * result list whose rows start chats the same way.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;

public class ContactsActivityTest extends AppTest {

	@Test
	public void listsSearchesStartsAChatAndShowsAProfile() {
		login();
		TableActivity main = launch(TableActivity.class, null);
		// The list is built from the contacts the app holds, so they must be loaded before the
		// screen is opened.
		waitFor(() -> app().getTeachers().size() == 2 && app().getClassmates().size() == 1 && app().getFriends().size() == 1);
		click(main, R.id.me_image);
		waitFor(() -> main.findViewById(R.id.me_contacts) != null);
		click(main, R.id.me_contacts);
		ContactsActivity book = launch(ContactsActivity.class, nextStarted(main));
		ExpandableListView list = (ExpandableListView) book.findViewById(R.id.contacts_expandablelistView);
		// Flat positions count headers too: 0 is the teacher header, 1 and 2 its members, 3 the
		// classmate header, and so on up to 6.
		assertEquals("教师列表(2)", text(list, 0, R.id.group_text));
		assertEquals("陈老师", text(list, 1, R.id.child_name));
		assertEquals("刘老师", text(list, 2, R.id.child_name));
		assertEquals("同学列表(1)", text(list, 3, R.id.group_text));
		assertEquals("李朵朵", text(list, 4, R.id.child_name));
		assertEquals("朋友列表(1)", text(list, 5, R.id.group_text));
		assertEquals("张乐乐", text(list, 6, R.id.child_name));

		// a portrait opens that member's profile
		list.getExpandableListAdapter().getChildView(1, 0, false, null, list).findViewById(R.id.child_pro).performClick();
		MeInformation other = launch(MeInformation.class, nextStarted(book));
		waitFor(() -> "李朵朵".equals(text(other, R.id.info_username)));
		// Another member's profile hides the personal code view.
		assertEquals(View.GONE, other.findViewById(R.id.mycode).getVisibility());

		// Flat position 2 is the second teacher, so the chat goes to id 1102 with that name.
		list.performItemClick(null, 2, 0);
		Intent chat = nextStarted(book);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1102", chat.getStringExtra("rid"));
		assertEquals("刘老师", chat.getStringExtra("rn"));

		click(book, R.id.me_contacts_search);
		type(book, R.id.me_contacts_search, "乐");
		ListView results = (ListView) book.findViewById(R.id.searchResultlistview);
		// Only one of the four names contains the typed character.
		assertEquals(1, results.getAdapter().getCount());
		assertEquals("张乐乐", text(results, 0, R.id.child_name));
		results.performItemClick(null, 0, 0);
		chat = nextStarted(book);
		assertEquals("3003", chat.getStringExtra("rid"));
		assertEquals("张乐乐", chat.getStringExtra("rn"));
	}

	/**
	 * Builds a fresh row view from the adapter instead of reading visible children, so rows not
	 * laid out on screen can still be checked.
	 */
	private static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}
