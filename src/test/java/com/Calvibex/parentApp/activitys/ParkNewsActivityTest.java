/*
 * Opens the news screen from the kindergarten tab and checks that two news items are listed. It
 * opens the second item and checks its type, content and author. It then checks that the local
 * cache grows when a new item appears on the server and the screen is opened again.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.content.Intent;
import android.widget.ListView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.entrys.ParkNews;

public class ParkNewsActivityTest extends SchoolTest {

	@Test
	public void readsTheKindergartenAndClassNews() {
		login();
		ParkNewsActivity screen = fromKindergartenTab(R.id.youer_parknews, ParkNewsActivity.class);
		waitForRequest("GetNewsByClassid");
		ListView list = (ListView) screen.findViewById(R.id.classnewslistview);
		// Two news items plus any footer views make up the adapter count.
		waitFor(() -> list.getAdapter().getCount() == 2 + list.getFooterViewsCount());
		assertEquals("大一班植树活动", text(row(screen, R.id.classnewslistview, 0), R.id.title));
		assertEquals("阳光幼儿园春季运动会", text(row(screen, R.id.classnewslistview, 1), R.id.title));

		clickRow(screen, R.id.classnewslistview, 1);
		ClassNewsItemActivity item = launch(ClassNewsItemActivity.class, nextStarted(screen));
		// The item screen titles itself with the news type.
		assertEquals("园所新闻", text(item, R.id.item_toptitle));
		assertEquals("4月12日举行春季亲子运动会，欢迎家长参加。", text(item, R.id.item_content));
		assertEquals("作者：刘老师", text(item, R.id.item_author));

		// 再次打开时，新发的新闻也存进断网时看的缓存
		waitFor(() -> cached(ParkNews.class) == 2);
		// A third news row is added on the server before the screen is reopened.
		server.insert("news", "id", "8003", "comid", "1001", "classid", "", "newtype", "园所新闻", "teaid", "1102",
				"teaname", "刘老师", "title", "六一汇演", "content", "六一汇演。", "lasttime", "2025-05-20 10:00:00", "imgsrc", "");
		fromKindergartenTab(R.id.youer_parknews, ParkNewsActivity.class);
		// Reopening stores the new item too, raising the cached count to 3.
		waitFor(() -> cached(ParkNews.class) == 3);
	}
}
