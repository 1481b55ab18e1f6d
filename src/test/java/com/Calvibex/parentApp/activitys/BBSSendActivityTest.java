/*
 * Tests posting a forum topic. The forum's send button starts the compose screen, which submits
 * title and content and finishes with result code 1. That result is then fed back to the forum so
 * its list reloads with the new topic on top. A second test checks that an empty title is refused
 * before any topic is added.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.junit.Test;

import android.content.Intent;
import android.widget.ListView;

import com.Calvibex.parentApp.R;

public class BBSSendActivityTest extends ForumTest {

	@Test
	public void postATopic() {
		BbsActivity forum = openForum();
		click(forum, R.id.bbs_send_speech);
		Intent send = nextStarted(forum);
		BBSSendActivity screen = launch(BBSSendActivity.class, send);
		type(screen, R.id.bbs_send_title, "春游带什么");
		type(screen, R.id.bbs_send_content, "下周春游，大家准备带什么零食？");
		click(screen, R.id.bbs_send_button);
		waitFor(screen::isFinishing);
		assertEquals("发布主题成功", toast());
		assertEquals(1, shadowOf(screen).getResultCode());
		Map<String, String> topic = server.first("bbs", "title", "春游带什么");
		assertEquals("3001", topic.get("adduid"));
		assertEquals("2001", topic.get("classid"));
		// The server stores the content Base64-encoded from UTF-8 bytes, so it is decoded before
		// comparing.
		assertEquals("下周春游，大家准备带什么零食？", new String(Base64.getDecoder().decode(topic.get("content")), StandardCharsets.UTF_8));

		// 回到论坛，列表刷新出新主题
		shadowOf(forum).receiveResult(send, 1, null);
		ListView list = (ListView) forum.findViewById(R.id.bbs_listview);
		waitFor(() -> "春游带什么".equals(text(list, 0, R.id.bbs_title)));
	}

	@Test
	public void aTopicNeedsATitle() {
		login();
		BBSSendActivity screen = launch(BBSSendActivity.class, null);
		type(screen, R.id.bbs_send_content, "没有标题的内容");
		click(screen, R.id.bbs_send_button);
		assertEquals("标题不能为空", toast());
		// The pause gives any stray request time to arrive before the count is checked.
		sleep(200);
		// The count stays at the single top-level topic that user 3001 already had, so nothing was
		// added.
		assertTrue(server.find("bbs", "adduid", "3001", "parentid", "0").size() == 1);
	}
}
