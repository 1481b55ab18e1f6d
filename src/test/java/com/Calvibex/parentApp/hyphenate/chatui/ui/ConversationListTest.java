/*
 * Checks the chat tab's conversation list: header rows for school notices, pick-up cards and the
 * school bus, and conversation rows below them. A conversation with one sent message is made in
 * the local chat store before login, so it is listed. PushUtil fetches notices into app().db and a
 * broadcast announces them. The test then checks each header row's tap, the notice row's
 * long-press clear, and a conversation's tap and delete, in that order.
 */
package com.Calvibex.parentApp.hyphenate.chatui.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.activitys.CarLocationActivity;
import com.Calvibex.parentApp.activitys.NoticeActivity;
import com.Calvibex.parentApp.activitys.TableActivity;
import com.Calvibex.parentApp.utils.PushUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

public class ConversationListTest extends AppTest {

	@Test
	public void headerRowsClearNoticesOpenAndDeleteAConversation() throws Exception {
		// The last argument true creates the conversation; it must exist before the screen loads
		// in order to appear as a row.
		EMConversation c = EMClient.getInstance().chatManager().getConversation("3002", EMConversation.EMConversationType.Chat, true);
		c.appendMessage(EMMessage.createTxtSendMessage("明天见", "3002"));
		login();
		TableActivity main = launch(TableActivity.class, null);
		click(main, R.id.dynamic_image);
		// Waits for the bus request so the bus row's visibility is settled before it is checked.
		waitForRequest("GetAllCarByComid");
		// 还没有通知；园所有校车，显示校车一行
		assertEquals("暂无信息", text(main, R.id.notice_lastinfo));
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_car).getVisibility());

		// 后台服务拉到通知和接送卡片，存好后在前台时广播
		Handler h = new Handler(Looper.getMainLooper());
		// Both fetches get a Handler on the main looper and write into the app's database.
		PushUtil.getNotices(h, app().db, app());
		PushUtil.getCardNotices(h, app().db, app());
		// Waits until AppTest's count reports stored rows for both types 3 and 4 before announcing
		// them.
		waitFor(() -> count(3) > 0 && count(4) > 0);
		// The screen's refresh is triggered by sending this broadcast directly.
		main.sendBroadcast(new Intent("com.example.lebaobeiapp.services.youhavenewmessage"));
		waitFor(() -> "本周五上午九点在操场举行秋季运动会，请家长准时参加。".equals(text(main, R.id.notice_lastinfo)));
		assertEquals("王小明已于16:35被妈妈接走。", text(main, R.id.cardnotice_lastinfo));

		click(main, R.id.layout_notice);
		Intent next = nextStarted(main);
		assertEquals(NoticeActivity.class.getName(), next.getComponent().getClassName());
		// The notice row sends type "3" and the card row below sends "2".
		assertEquals("3", next.getStringExtra("type"));
		click(main, R.id.layout_cardNotice);
		assertEquals("2", nextStarted(main).getStringExtra("type"));
		click(main, R.id.layout_car);
		next = nextStarted(main);
		assertEquals(CarLocationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("0", next.getStringExtra("sorx"));

		// 长按通知一行，确认后清空通知
		main.findViewById(R.id.layout_notice).performLongClick();
		clickInDialog("删除");
		// Confirming clears only type 3; the type 4 rows remain.
		assertEquals(0, count(3));
		assertTrue(count(4) > 0);
		// The empty text after clearing differs from the one shown before any notice arrived.
		assertEquals("暂无消息", text(main, R.id.notice_lastinfo));

		// a tap opens the conversation's chat; a long press deletes it
		ListView list = (ListView) main.findViewById(R.id.layout_car).getParent().getParent();
		list.setSelection(1);
		waitFor(() -> list.getLastVisiblePosition() == 1);
		// getChildAt takes an index among the visible children, hence subtracting the first
		// visible position.
		TextView row = (TextView) list.getChildAt(1 - list.getFirstVisiblePosition());
		// A row shows the peer id and its last message on two lines.
		assertEquals("3002\n明天见", row.getText().toString());
		list.performItemClick(row, 1, 1);
		ChatActivity chat = launch(ChatActivity.class, nextStarted(main));
		// The chat screen's container fragment shows the peer id as its view's text.
		assertEquals("3002", ((TextView) chat.getSupportFragmentManager().findFragmentById(R.id.container).getView()).getText().toString());
		assertTrue(row.performLongClick());
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Item 1 of the long-press menu is the delete-conversation entry.
		assertEquals("删除会话", menu.getAdapter().getItem(1).toString());
		menu.performItemClick(null, 1, 1);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// With false the conversation is not created, so a deleted one comes back as null.
		assertNull(EMClient.getInstance().chatManager().getConversation("3002", EMConversation.EMConversationType.Chat, false));
	}

}
