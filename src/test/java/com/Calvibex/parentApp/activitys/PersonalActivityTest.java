package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;

public class PersonalActivityTest extends AppTest {
	private void session() {
		app().setUid("3001"); app().setUname("王小明"); app().setClassid("2001"); app().setClassname("大一班");
		app().setComid("1001"); app().setPassword("1001,k3001"); app().setUserflag(2); app().setImageUrl("");
	}

	@Test
	public void memberPageWithGrowthPointsAndRank() {
		session();
		DynamicActivity feed = launch(DynamicActivity.class, null);
		waitForRequest("GetBabyAllContent1");
		ExpandableListView posts = (ExpandableListView) feed.findViewById(R.id.dynamiclistview);
		posts.getExpandableListAdapter().getGroupView(1, true, null, posts).findViewById(R.id.dynamic_portrite).performClick();
		PersonalActivity a = launch(PersonalActivity.class, nextStarted(feed));
		waitForRequest("GetUidByRank");
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.dynamiclistview);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3 && list.getHeaderViewsCount() == 1);
		assertEquals("李朵朵的主页", ((TextView) a.findViewById(R.id.title)).getText().toString());
		View head = list.getAdapter().getView(0, null, list);
		assertEquals("1800点", ((TextView) head.findViewById(R.id.tv_grow)).getText().toString());
		assertEquals("LV2", ((TextView) head.findViewById(R.id.tv_level)).getText().toString());
		assertEquals("本园排名：2", ((TextView) head.findViewById(R.id.rank)).getText().toString());
		TextView first = (TextView) list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.dynamic_content);
		assertEquals("朵朵学会了一首新儿歌。", first.getText().toString());
	}
}
