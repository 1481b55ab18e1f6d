/*
 * Tests the chat tab. It covers the recent-chats list and its notice row, and a teacher's message
 * arriving through the fake chat server with an unread count and an emoji picture. It also covers
 * deleting a notice row and switching to contacts. A conversation is seeded into the chat SDK
 * before login so the test can show it survives the delete. The static helper finds the tab
 * fragments by type.
 */
package com.Calvibex.parentApp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.ChatPeer;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.activitys.NoticeActivity;
import com.Calvibex.parentApp.activitys.TableActivity;
import com.Calvibex.parentApp.hyphenate.chatui.ui.ContactListFragment_new;
import com.Calvibex.parentApp.services.BackgroundServices;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

public class NewChatFragmentTest extends AppTest {

	@Test
	public void recentChatsShowUnreadMessagesAndDeleteTheirOwnRowsOnly() throws Exception {
		// The seeded conversation must still exist after the pick-up row is deleted.
		EMClient.getInstance().chatManager().getConversation("3002", EMConversation.EMConversationType.Chat, true)
				.appendMessage(EMMessage.createTxtSendMessage("明天见", "3002"));
		login();
		// Robolectric does not start services by itself, so the background service is created by
		// hand.
		Robolectric.buildService(BackgroundServices.class).create();
		TableActivity main = launch(TableActivity.class, null);
		click(main, R.id.dynamic_image);
		waitFor(() -> fragment(main, ChatFragment.class) != null && fragment(main, ChatFragment.class).isVisible());
		ListView chats = (ListView) fragment(main, ChatFragment.class).getView().findViewById(R.id.chat_list);
		// Row 0 is the notice assistant.
		assertEquals("通知助手", text(chats.getAdapter().getView(0, null, chats), R.id.chatlits_name));

		// a teacher writes while no chat is open: the recent chats show it with its unread count
		try (ChatPeer teacher = new ChatPeer(server, "5102")) {
			// The message is sent only after the account shows as online on the fake chat server.
			waitFor(() -> server.chat.isOnline("3001"));
			teacher.send("sid:1102sn:刘老师rid:3001rn:王小明c:小明今天午睡很好。[微笑]token:type:text");
			// The teacher's chat lands at position 3, after the first three rows.
			waitFor(() -> chats.getAdapter().getCount() > 3
					&& "刘老师".equals(text(chats.getAdapter().getView(3, null, chats), R.id.chatlits_name)));
		}
		View row = chats.getAdapter().getView(3, null, chats);
		// with its emoji shown as a picture
		TextView last = (TextView) row.findViewById(R.id.chatlist_lastinfo);
		assertEquals("小明今天午睡很好。[微笑]", last.getText().toString());
		// The one emoji code in the text becomes exactly one image span.
		assertEquals(1, ((Spanned) last.getText()).getSpans(0, last.length(), ImageSpan.class).length);
		// The badge shows one unread message.
		assertEquals("1", text(row, R.id.chatlist_littlecurcle));
		assertEquals(View.VISIBLE, row.findViewById(R.id.chatlist_littlecurcle).getVisibility());

		// the notice row opens the notices
		chats.performItemClick(null, 0, 0);
		Intent next = nextStarted(main);
		assertEquals(NoticeActivity.class.getName(), next.getComponent().getClassName());
		// The notice row opens the notices with type "3".
		assertEquals("3", next.getStringExtra("type"));

		// deleting the pick-up row clears the pick-up notices and leaves the other list's conversation alone
		waitFor(() -> count(4) > 0 && chats.getChildAt(1) != null);
		assertTrue(chats.getChildAt(1).performLongClick());
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		clickInDialog("删除");
		assertEquals(0, count(4));
		// Passing false means the lookup does not create the conversation, so a non-null result
		// proves it was kept.
		assertNotNull(EMClient.getInstance().chatManager().getConversation("3002", EMConversation.EMConversationType.Chat, false));

		click(main, R.id.contact1);
		waitFor(() -> fragment(main, ContactListFragment_new.class) != null);
		assertTrue(fragment(main, ContactListFragment_new.class).isVisible());
		assertFalse(fragment(main, ChatFragment.class).isVisible());
	}


	/**
	 * Returns the first fragment of the given type in the main screen's fragment manager, or null
	 * when none is attached yet, which the waits above rely on.
	 */
	static Fragment fragment(TableActivity main, Class<?> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		return null;
	}
}
