package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.ChatPeer;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.entrys.Chat;
import com.lidroid.xutils.db.sqlite.Selector;

public class ChatActivityTest extends AppTest {

	@Test
	public void sendsATextAndShowsTheAnswer() throws Exception {
		login();
		ChatPeer teacher = new ChatPeer(server, "5101");
		waitFor(() -> server.chat.isOnline("3001") && server.chat.isOnline("1101"));

		ChatActivity chat = launch(ChatActivity.class, new Intent().putExtra("rid", "1101").putExtra("rn", "陈老师"));
		type(chat, R.id.chat_input, "陈老师好，明天小明请假一天。");
		click(chat, R.id.chat_send);
		waitFor(() -> !server.find("chat_messages", "scontent", "陈老师好，明天小明请假一天。").isEmpty());
		Map<String, String> sent = server.find("chat_messages", "scontent", "陈老师好，明天小明请假一天。").get(0);
		assertEquals("3001", sent.get("sendid"));
		assertEquals("1101", sent.get("receiveid"));
		assertTrue(teacher.read("sc:陈老师好，明天小明请假一天。").startsWith("sid:3001sn:王小明"));

		teacher.send("sid:1101sn:陈老师rid:3001rn:王小明c:好的，收到。token:type:text");
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		TextView answer = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.other_text);
		assertEquals("好的，收到。", answer.getText().toString());
		List<Chat> stored = app().db.findAll(Selector.from(Chat.class).where("rId", "=", "1101"));
		assertEquals(2, stored.size());
		// the app acknowledged it, so the server counts it delivered
		waitFor(() -> "1".equals(server.first("chat_messages", "scontent", "好的，收到。").get("delivered")));
		teacher.close();
	}

	@Test
	public void refusesAnEmptyMessage() {
		login();
		ChatActivity chat = launch(ChatActivity.class, new Intent().putExtra("rid", "1101").putExtra("rn", "陈老师"));
		click(chat, R.id.chat_send);
		assertEquals("不能发送空消息", toast());
		assertEquals(0, ((ListView) chat.findViewById(R.id.chat_list)).getAdapter().getCount());
	}
}
