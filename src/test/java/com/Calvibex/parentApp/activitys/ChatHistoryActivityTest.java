/*
 * Tests the chat history reached from the chat screen. The first page holds ten messages, oldest
 * first, with incoming and outgoing messages in different views. A pull-down prepends the earlier
 * page. Tapping a photo opens the full-screen viewer with that single URL. The text helper renders
 * a row straight from the adapter.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class ChatHistoryActivityTest extends AppTest {

	@Test
	public void pagesBackAndOpensAPhoto() {
		login();
		ChatActivity chat = launch(ChatActivity.class, new Intent().putExtra("rid", "1101").putExtra("rn", "陈老师"));
		click(chat, R.id.chat_history);
		Intent next = nextStarted(chat);
		assertEquals(ChatHistoryActivity.class.getName(), next.getComponent().getClassName());
		ChatHistoryActivity history = launch(ChatHistoryActivity.class, next);
		ListView list = (ListView) history.findViewById(R.id.chathistory_contentlist);
		// The first page holds ten messages.
		waitFor(() -> list.getAdapter().getCount() == 10);
		// the latest page, oldest first: the teacher's on the left, mine on the right
		assertEquals("小明今天午饭吃得很好。", text(list, 0, R.id.other_text));
		assertEquals("画得真好，谢谢老师！", text(list, 9, R.id.send_chat_text));

		// pulling down puts the page before on top
		PtrFrameLayout ptr = (PtrFrameLayout) history.findViewById(R.id.chathistory_refreshtextframelayout);
		ptr.autoRefresh();
		// The refresh is driven by hand on the paused main looper. Each pass advances the clock by
		// 16 ms, runs one queued task, and fails after ten seconds of real time.
		long end = System.currentTimeMillis() + 10000;
		while (list.getAdapter().getCount() != 12) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			shadowOf(Looper.getMainLooper()).runOneTask();
			sleep(5);
		}
		// A count of 12 means the earlier page added two messages, and they now sit at the top.
		assertEquals("王小明妈妈您好，明天要带水彩笔。", text(list, 0, R.id.other_text));

		// the teacher's photo opens full screen
		list.getAdapter().getView(10, null, list).findViewById(R.id.other_image).performClick();
		Intent show = nextStarted(history);
		assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());
		// The viewer gets a one-element URL array, opened at index 0.
		assertArrayEquals(new String[] { server.base() + "/files/chat1.png" }, show.getStringArrayExtra("photoUrl"));
		assertEquals(0, show.getIntExtra("index", -1));
	}

	private static String text(ListView list, int position, int id) {
		// Renders with a null convertView, so positions that are off screen can be read too.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}
