/*
 * Drives the baby mall end to end under Robolectric. It waits for the banner, the specials list
 * and the goods grid to fill, then opens the first goods. There it picks a spec and a quantity in
 * the popup and checks both the toast and the cart row the fake server stored. The SleepingClock
 * shadow applies to the whole class, so the mall's worker-thread sleeps take real time while
 * main-thread sleeps only move the paused clock. The activity is destroyed at the end so its
 * banner thread does not keep running after the test.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.entrys.SellerBranch;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * Config swaps in SleepingClock as the SystemClock shadow for every test here; it extends the
 * paused-looper clock and overrides only sleep, so other SystemClock calls keep their Robolectric
 * behaviour.
 */
@Config(shadows = HappyBabyShopActivityTest.SleepingClock.class)
public class HappyBabyShopActivityTest extends AppTest {
	/** SystemClock.sleep on a worker thread sleeps for real, as on a device (the mall's banner thread sleeps 5 s a turn). */
	@Implements(SystemClock.class)
	public static class SleepingClock extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long ms) {
			// A real sleep on the main looper would block the thread that runs the paused
			// scheduler, so the virtual clock is moved forward instead: sleep(5000) advances
			// uptime by 5 s at once.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
			} else {
				// Off the main thread the wait goes through AppTest.sleep rather than moving the
				// shared fake clock.
				AppTest.sleep(ms);
			}
		}
	}

	/** The mall shows its banner, the running special and the goods; a goods' spec and quantity go into the cart. */
	@Test
	public void browsesMallAndAddsToCart() {
		// The mall requests need a logged-in user, so login runs before the activity is built.
		login();
		ActivityController<HappyBabyShopActivity> screen = Robolectric.buildActivity(HappyBabyShopActivity.class).setup();
		HappyBabyShopActivity mall = screen.get();
		GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) mall.findViewById(R.id.happy_baby_shop_gv1);
		ListView specials = (ListView) mall.findViewById(R.id.lv_specialGood);
		ViewGroup banner = (ViewGroup) mall.findViewById(R.id.layout_container);
		// Banner, specials and grid all load asynchronously. The grid's adapter count includes the
		// header cells, so the goods only start after them.
		waitFor(() -> grid.getAdapter().getCount() > 2 && specials.getAdapter() != null && banner.getChildCount() > 0);
		// Exactly one banner view must have been added to the container.
		assertEquals(1, banner.getChildCount());
		assertEquals("宝宝午睡毯", text(specials.getAdapter().getView(0, null, specials), R.id.specialgood_name));
		assertEquals("距活动结束还有", text(specials.getAdapter().getView(0, null, specials), R.id.timeType));
		// Header views fill whole grid rows, so the first goods sits at header count times column
		// count: with one header and two columns, first is 2.
		int first = grid.getHeaderViewCount() * grid.getNumColumns();
		assertEquals("儿童保温水杯", text(grid.getAdapter().getView(first, null, grid), R.id.shop_item_name));
		// The view may be null because the click is routed by position; the started intent carries
		// the chosen SellerBranch under the shop extra.
		grid.performItemClick(null, first, 0);
		Intent open = nextStarted(mall);
		assertEquals("11", ((SellerBranch) open.getParcelableExtra("shop")).getId());
		// Opening the goods also records a read on the server, and the test waits for that request
		// before launching the details screen.
		waitForRequest("InsertShopReadDetails");

		HappyBabyShopDetailsActivity goods = launch(HappyBabyShopDetailsActivity.class, open);
		// The details screen has finished loading once its review label shows one review.
		waitFor(() -> "商品评价(1)".equals(text(goods, R.id.sellerAssess)));
		click(goods, R.id.order_delete);
		// The spec picker is a PopupWindow, so it is reached through the application shadow's
		// latest popup rather than the activity's view tree.
		View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
		ViewGroup labels = (ViewGroup) pop.findViewById(R.id.labels_layout);
		// The spec labels are filled after the popup appears, so the test waits for the first one.
		waitFor(() -> labels.getChildCount() > 0);
		TextView blue = (TextView) ((ViewGroup) labels.getChildAt(0)).getChildAt(0);
		assertEquals("蓝色", blue.getText().toString());
		blue.performClick();
		// Choosing the blue spec switches the popup's price to that spec's price; the cart row
		// later stores it as typemoney 49.
		assertEquals("￥49", text(pop, R.id.goodPrice1));
		assertTrue(pop.findViewById(R.id.num_add1).performClick());
		// One tap on plus takes the quantity from 1 to 2, the num the cart row must hold.
		assertEquals("2", text(pop, R.id.tv_goodnum1));
		assertTrue(pop.findViewById(R.id.sure1).performClick());
		// The toast uses a custom view, so its text is read from jd_toast_txt rather than from a
		// toast message.
		waitFor(() -> ShadowToast.getLatestToast() != null && "加入购物车成功！".equals(
				text(ShadowToast.getLatestToast().getView(), R.id.jd_toast_txt)));
		// The cart row is matched on user, goods id and spec label together; if no row matches,
		// row is null and the next line fails.
		Map<String, String> row = server.first("cart", "uid", "5001", "spid", "11", "typeid", "蓝色");
		assertEquals("2", row.get("num"));
		assertEquals("49", row.get("typemoney"));
		// closing the mall ends its banner thread
		screen.pause().stop().destroy();
	}
}
