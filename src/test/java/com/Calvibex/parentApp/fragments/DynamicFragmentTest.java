/*
 * Tests the class feed tab: paging, pull-to-refresh, like and unlike, commenting, and deleting
 * one's own post. Each test opens the feed through FeedTest and reads rows straight from the
 * expandable list's adapter. It checks both the shown text and the fake server's tables and
 * request log.
 */
package com.Calvibex.parentApp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;

import com.Calvibex.parentApp.R;

public class DynamicFragmentTest extends FeedTest {
	@Test
	public void browsePageByPageRefreshAndLoadMore() {
		FragmentActivity a = feed();
		ExpandableListView list = list(a);
		// The first page holds ten posts.
		assertEquals(10, list.getExpandableListAdapter().getGroupCount());
		TextView first = (TextView) list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.dynamic_content);
		assertEquals("今天小明在家学会了自己穿衣服！", first.getText().toString());
		// 滑到底部加载第二页
		DynamicFragment f = fragment(a);
		scrollToTheEnd(f, list);
		// Page two adds one post, making 11, and the request log must show a page=2 request.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 11);
		assertTrue(server.log().stream().anyMatch(l -> l.startsWith("GetBabyAllContent1 ") && l.contains("page=2")));
		// 别人刚发了一条，下拉刷新后排在最前
		server.insert("diaries", "babyid", "3002", "type", "BabyText", "title", "", "content", "新的一天", "lasttime", "2025-11-20 08:00:00");
		((in.srain.cube.views.ptr.PtrFrameLayout) a.findViewById(R.id.refreshtextframelayout)).autoRefresh(true);
		// A refresh reloads page one, so the count drops back to 10 with the new post first.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 10);
		first = (TextView) list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.dynamic_content);
		assertEquals("新的一天", first.getText().toString());
		// 刷新后再滑到底：第二页的两条接在后面
		scrollToTheEnd(f, list);
		// The inserted post pushed one more older post onto page two, so the count is 10 + 2 = 12.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 12);
	}

	@Test
	public void likeAndUnlike() {
		ExpandableListView list = list(feed());
		// Row 1 is post 11, the post whose likes and comments the server assertions read.
		android.widget.ImageView like = (android.widget.ImageView) row(list, 1).findViewById(R.id.dynamic_like);
		like.performClick();
		waitForRequest("InserBabyZan0804");
		assertEquals(1, server.find("zans", "infoid", "11", "uid", "3001").size());
		// After the like request, the icon switches to the liked drawable.
		waitFor(() -> org.robolectric.Shadows.shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.liked);
		// A second click on the same post sends the unlike request and removes the server row.
		row(list, 1).findViewById(R.id.dynamic_like).performClick();
		waitForRequest("DelBabyZan1");
		assertEquals(0, server.find("zans", "infoid", "11", "uid", "3001").size());
	}

	@Test
	public void commentAndEmptyCommentRefused() {
		FragmentActivity a = feed();
		// The reply button opens the comment bar on the hosting activity.
		row(list(a), 1).findViewById(R.id.dynamic_reply).performClick();
		assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.layout_edit).getVisibility());
		click(a, R.id.btn_send);
		assertEquals("发送内容不能为空", toast());
		type(a, R.id.et_comment, "朵朵真棒");
		click(a, R.id.btn_send);
		waitForRequest("SaveBabyCommentInfo2");
		assertEquals("评论成功", toast());
		assertEquals("朵朵真棒", server.first("comments", "infoid", "11").get("content"));
		// Child 0 of group 1 shows the new comment with the commenter's name in front.
		TextView reply = (TextView) list(a).getExpandableListAdapter().getChildView(1, 0, true, null, list(a)).findViewById(R.id.dynamic_replay_content);
		assertEquals("王小明：朵朵真棒", reply.getText().toString());
	}

	@Test
	public void deleteMyPostButNotOthers() {
		FragmentActivity a = feed();
		ExpandableListView list = list(a);
		// The delete button on another parent's post is invisible, yet a click still reaches it
		// and gets a refusal toast.
		assertEquals(android.view.View.INVISIBLE, row(list, 1).findViewById(R.id.dynamic_delete).getVisibility());
		row(list, 1).findViewById(R.id.dynamic_delete).performClick();
		assertEquals("无法删除", toast());
		// Row 0 is this user's own post (server id 12), which can be deleted after confirming.
		row(list, 0).findViewById(R.id.dynamic_delete).performClick();
		inDialog("确定").performClick();
		waitForRequest("DelContent");
		assertEquals("删除成功", toast());
		assertTrue(server.find("diaries", "id", "12").isEmpty());
		// After the delete the feed reloads: a second page-one request goes out and ten groups are
		// shown again.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 10
				&& server.log().stream().filter(l -> l.startsWith("GetBabyAllContent1 ")).count() == 2);
	}
}
