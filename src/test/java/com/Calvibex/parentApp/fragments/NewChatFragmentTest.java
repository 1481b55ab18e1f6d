package com.Calvibex.parentApp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.activitys.TableActivity;
import com.Calvibex.parentApp.hyphenate.chatui.ui.ContactListFragment_new;

public class NewChatFragmentTest extends AppTest {

	@Test
	public void switchesBetweenConversationsAndTheDirectory() {
		login();
		TableActivity main = launch(TableActivity.class, null);
		click(main, R.id.dynamic_image);
		waitFor(() -> main.findViewById(R.id.chat) != null && fragment(main, com.mogujie.tt.ui.fragment.ChatFragment.class) != null);
		Fragment conversations = fragment(main, com.mogujie.tt.ui.fragment.ChatFragment.class);
		assertTrue(conversations.isVisible());
		assertEquals("暂无会话", ((TextView) conversations.getView()).getText().toString());

		click(main, R.id.contact1);
		waitFor(() -> fragment(main, ContactListFragment_new.class) != null);
		assertTrue(fragment(main, ContactListFragment_new.class).isVisible());
		assertFalse(conversations.isVisible());

		click(main, R.id.chat);
		waitFor(conversations::isVisible);
		assertFalse(fragment(main, ContactListFragment_new.class).isVisible());
	}

	static Fragment fragment(TableActivity main, Class<?> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		return null;
	}
}
