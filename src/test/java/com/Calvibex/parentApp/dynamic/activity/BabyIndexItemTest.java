package com.Calvibex.parentApp.dynamic.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.activitys.DynamicActivity;
import com.Calvibex.parentApp.activitys.PingLunListActivity;
import com.Calvibex.parentApp.activitys.ShowImageActivity;
import com.Calvibex.parentApp.entrys.Diary;
import com.Calvibex.parentApp.entrys.Likepeople;

public class BabyIndexItemTest extends AppTest {
	private void session() {
		app().setUid("3001"); app().setUname("王小明"); app().setClassid("2001"); app().setClassname("大一班");
		app().setComid("1001"); app().setPassword("1001,k3001"); app().setUserflag(2); app().setImageUrl("");
	}

	/** Opens the teacher's photo post (the third in the class feed) as a tap on it does. */
	private BabyIndexItem openPost() {
		session();
		DynamicActivity feed = launch(DynamicActivity.class, null);
		waitForRequest("GetBabyAllContent1");
		ExpandableListView list = (ExpandableListView) feed.findViewById(R.id.dynamiclistview);
		int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(2));
		list.performItemClick(null, pos, 0);
		BabyIndexItem a = launch(BabyIndexItem.class, nextStarted(feed));
		waitForRequest("GetCommentInfoByInfoid1");
		return a;
	}

	@Test
	public void readAPostAndOpenItsPictureFullScreen() {
		BabyIndexItem a = openPost();
		assertEquals("今天的户外活动", ((TextView) a.findViewById(R.id.item_content)).getText().toString());
		assertEquals(4, ((ListView) a.findViewById(R.id.item_comments)).getAdapter().getCount() - 1);
		GridView images = (GridView) a.findViewById(R.id.item_images);
		assertEquals(2, images.getAdapter().getCount());
		images.getAdapter().getView(1, null, images).performClick();
		Intent show = nextStarted(a);
		assertArrayEquals(new String[] {server.base() + "/files/feed1.png", server.base() + "/files/feed2.png"},
				show.getStringArrayExtra("photoUrl"));
		ShowImageActivity full = launch(ShowImageActivity.class, show);
		assertEquals("2/2", ((TextView) full.findViewById(R.id.show_image_number)).getText().toString());
	}

	@Test
	public void commentHereAndEmptyCommentRefused() {
		BabyIndexItem a = openPost();
		click(a, R.id.btn_send);
		assertEquals("发送内容不能为空", toast());
		type(a, R.id.et_comment, "下次还去");
		click(a, R.id.btn_send);
		waitForRequest("SaveBabyCommentInfo2");
		assertEquals("评论成功", toast());
		ListView list = (ListView) a.findViewById(R.id.item_comments);
		waitFor(() -> list.getAdapter().getCount() == 6);
		assertEquals("王小明：下次还去", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.baobaozhuye_comment_content)).getText().toString());
	}

	@Test
	public void allCommentsAndEveryoneWhoLiked() {
		BabyIndexItem a = openPost();
		click(a, R.id.item_all_comments);
		PingLunListActivity comments = launch(PingLunListActivity.class, nextStarted(a));
		ListView list = (ListView) comments.findViewById(R.id.pinglunlv);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		assertEquals("辛苦老师了", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.happy_tv)).getText().toString());
		// 点赞的人：赞的头像多于一行时由“更多”打开，带上全部点赞的人
		Intent likers = new Intent().putExtra("typeintent", "1")
				.putParcelableArrayListExtra("zanlist",
				(java.util.ArrayList<Likepeople>) ((Diary) a.getIntent().getParcelableExtra("diary")).getZan());
		PingLunListActivity who = launch(PingLunListActivity.class, likers);
		ListView names = (ListView) who.findViewById(R.id.pinglunlv);
		assertEquals("李朵朵", ((TextView) names.getAdapter().getView(0, null, names).findViewById(R.id.more_pinglun)).getText().toString());
		assertEquals(2, names.getAdapter().getCount());
	}
}
