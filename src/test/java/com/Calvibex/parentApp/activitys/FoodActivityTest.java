/*
 * Opens the two food screens from the kindergarten tab. The menu screen fetches its weeks, shows
 * two in a gallery, and loads the page for nid 8202 into a web view from the fake server's base
 * address. The recipe screen lists two messages.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;

import com.Calvibex.parentApp.R;

public class FoodActivityTest extends SchoolTest {

	@Test
	public void showsThisWeeksMenuPage() {
		login();
		FoodActivity screen = fromKindergartenTab(R.id.youer_food, FoodActivity.class);
		waitForRequest("GetComBookByNid");
		Gallery weeks = (Gallery) screen.findViewById(R.id.gallery);
		assertEquals(2, weeks.getAdapter().getCount());
		WebView page = (WebView) screen.findViewById(R.id.webFood);
		// The page loads only after the request is answered, so wait until the web view has loaded
		// a URL.
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertEquals(server.base() + "/ComBookPage.aspx?nid=8202", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void listsTheRecipeMessages() {
		login();
		FoodActivity2 screen = fromKindergartenTab(R.id.youer_food2, FoodActivity2.class);
		waitForRequest("GetSmsRecipe");
		ListView list = (ListView) screen.findViewById(R.id.foodlistview);
		// The adapter count includes footer views, so two messages means two plus the footers.
		waitFor(() -> list.getAdapter().getCount() == 2 + list.getFooterViewsCount());
		assertEquals("本周食谱：周一小米粥，周二土豆牛肉饭，周三虾仁炒饭。", text(row(screen, R.id.foodlistview, 0), R.id.date));
	}
}
