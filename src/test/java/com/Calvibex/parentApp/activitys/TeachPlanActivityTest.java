/*
 * Opens the teaching-plan list from the kindergarten tab through SchoolTest's helper and checks
 * the list row and its detail screen. It also checks that each load stores the plans in the local
 * cache, which grows by one after the server gains a plan.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.widget.ListView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.entrys.Plan;

public class TeachPlanActivityTest extends SchoolTest {

	@Test
	public void readsTheTeachingPlans() {
		login();
		TeachPlanActivity screen = fromKindergartenTab(R.id.youer_teachplan, TeachPlanActivity.class);
		waitForRequest("GetJiaoxueByClassid1");
		ListView list = (ListView) screen.findViewById(R.id.teachplanlistview);
		// The adapter's count includes footer views, so one plan means 1 plus the footers.
		waitFor(() -> list.getAdapter().getCount() == 1 + list.getFooterViewsCount());
		assertEquals("第三周教学计划", text(row(screen, R.id.teachplanlistview, 0), R.id.plan_title));
		assertEquals("2025-03-14", text(row(screen, R.id.teachplanlistview, 0), R.id.plan_addtime));

		clickRow(screen, R.id.teachplanlistview, 0);
		// The detail screen is launched with the intent that the row click started.
		ClassNewsItemActivity item = launch(ClassNewsItemActivity.class, nextStarted(screen));
		assertEquals("教学计划", text(item, R.id.item_toptitle));
		assertEquals("1. 认识春天的花草\n2. 儿歌《小雨沙沙》\n3. 户外游戏：传球", text(item, R.id.item_content));

		// 再次打开时，新的计划也存进断网时看的缓存
		waitFor(() -> cached(Plan.class) == 1);
		// A second plan for the same class 2001 is added, so reopening the list fetches two.
		server.insert("plans", "id", "8102", "classid", "2001", "type", "2", "teaid", "1101", "teaname", "陈老师", "title",
				"第四周教学计划", "content", "", "lasttime", "2025-03-21 17:00:00", "imageurl", "");
		fromKindergartenTab(R.id.youer_teachplan, TeachPlanActivity.class);
		waitFor(() -> cached(Plan.class) == 2);
	}
}
