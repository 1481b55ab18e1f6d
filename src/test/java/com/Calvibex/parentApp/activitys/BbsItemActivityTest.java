/*
 * Tests the topic detail screen opened from the forum list. It checks that title, content and
 * replies are shown, and that a sent reply is appended to the list and stored with the topic as
 * parent. It also checks that only the user's own replies can be deleted and that an empty reply
 * is refused. Replies are the server rows whose parentid is the topic's id.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import android.view.View;
import android.widget.ListView;

import com.Calvibex.parentApp.R;

public class BbsItemActivityTest extends ForumTest {

	@Test
	public void readATopicAndReply() {
		BbsItemActivity screen = openTopic(openForum(), 0);
		assertEquals("周五亲子运动会", text(screen, R.id.bbs_item_title));
		assertEquals("请问周五的亲子运动会需要准备什么？", text(screen, R.id.bbs_item_content));
		ListView list = (ListView) screen.findViewById(R.id.bbs_item_comment_list);
		// Topic 1 starts with one reply.
		waitFor(() -> list.getCount() == 1);
		assertEquals("陈老师", text(list, 0, R.id.baobaozhuye_commenter));
		assertEquals("穿运动鞋，带上水杯就好。", text(list, 0, R.id.baobaozhuye_comment_content));

		click(screen, R.id.bbs_item_reply);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_edit).getVisibility());
		type(screen, R.id.send_edittext, "谢谢老师！");
		click(screen, R.id.bbs_item_sendReplay);
		// The list grows to two once the reply is accepted, with the new reply last.
		waitFor(() -> list.getCount() == 2);
		assertEquals("回复成功", toast());
		assertEquals("谢谢老师！", text(list, 1, R.id.baobaozhuye_comment_content));
		Map<String, String> reply = server.first("bbs", "parentid", "1", "adduid", "3001");
		assertEquals("谢谢老师！", reply.get("content"));
	}

	@Test
	public void deleteMyOwnReplyOnly() {
		BbsActivity forum = openForum();
		// Row 1's topic has a single reply, id 4, which the logged-in user may delete.
		BbsItemActivity screen = openTopic(forum, 1);
		ListView list = (ListView) screen.findViewById(R.id.bbs_item_comment_list);
		waitFor(() -> list.getCount() == 1);
		swipeAndDelete(list, 0);
		waitForRequest("deleteBBSbyId");
		assertEquals("删除成功", toast());
		assertNull(server.first("bbs", "id", "4"));

		// The reply under topic 0 belongs to someone else, so the same swipe shows the refusal
		// toast.
		BbsItemActivity other = openTopic(forum, 0);
		ListView replies = (ListView) other.findViewById(R.id.bbs_item_comment_list);
		waitFor(() -> replies.getCount() == 1);
		swipeAndDelete(replies, 0);
		assertEquals("无法删除", toast());
	}

	@Test
	public void anEmptyReplyIsNotSent() {
		BbsItemActivity screen = openTopic(openForum(), 0);
		click(screen, R.id.bbs_item_reply);
		click(screen, R.id.bbs_item_sendReplay);
		assertEquals("发送消息不能为空", toast());
		// After a pause for any late request, topic 1 still has only its one reply.
		sleep(200);
		assertTrue(server.find("bbs", "parentid", "1").size() == 1);
	}
}
