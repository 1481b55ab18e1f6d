/*
 * Checks the discover menu on the main screen. Its new-post dot appears on the background
 * service's broadcast and clears when the screen resumes after the feed has been opened. Each menu
 * item starts its own screen, and the mall item also records a read on the server.
 */
package com.Calvibex.parentApp.fragments;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.View;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.activitys.ClassicHomePageActivity;
import com.Calvibex.parentApp.activitys.DynamicActivity;
import com.Calvibex.parentApp.activitys.HappyBabyShopActivity;
import com.Calvibex.parentApp.activitys.SellerActivity;
import com.Calvibex.parentApp.activitys.TableActivity;

public class FindFragmentTest extends AppTest {

	@Test
	public void theDiscoverMenuAndItsNewPostDot() {
		login();
		// 发现在幼儿园页上
		ActivityController<TableActivity> c = Robolectric.buildActivity(TableActivity.class).setup();
		TableActivity host = c.get();
		// The menu views appear only after the fragment is attached, so the test waits for the
		// dot.
		waitFor(() -> host.findViewById(R.id.find_littlecurcle) != null);
		View dot = host.findViewById(R.id.find_littlecurcle);
		assertEquals(View.GONE, dot.getVisibility());

		// 后台服务数到新动态时发的广播
		YouAnTongApp.NowDynamicNumber = YouAnTongApp.OldDynamicNumber + 2;
		host.sendBroadcast(new Intent("com.example.lebaobeiapp.services.youhavenewdynamicmessage"));
		waitFor(() -> dot.getVisibility() == View.VISIBLE);
		click(host, R.id.dynamic_find);
		assertEquals(DynamicActivity.class.getName(), nextStarted(host).getComponent().getClassName());
		// Pausing and resuming the main screen is what clears the dot here.
		c.pause().resume();
		assertEquals(View.GONE, dot.getVisibility());

		click(host, R.id.dynamic_seller);
		assertEquals(SellerActivity.class.getName(), nextStarted(host).getComponent().getClassName());
		click(host, R.id.dynamic_lbbseller);
		Intent mall = nextStarted(host);
		assertEquals(HappyBabyShopActivity.class.getName(), mall.getComponent().getClassName());
		assertEquals("lbbseller", mall.getStringExtra("sellertype"));
		// Opening the mall records a read with spid 0 for the logged-in user.
		waitForRequest("InsertShopReadDetails");
		assertEquals("3001", server.first("shop_reads", "spid", "0").get("uid"));
		click(host, R.id.seeLbbLive);
		assertEquals(ClassicHomePageActivity.class.getName(), nextStarted(host).getComponent().getClassName());
	}
}
