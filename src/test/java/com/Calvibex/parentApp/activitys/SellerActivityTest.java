/*
 * Tests the nearby sellers list and a seller's page. openSellers logs in, grants fine location and
 * sets a last known GPS fix before SellerActivity loads its four sellers. The list test sorts by
 * distance through the sort menu and filters by type through the choice grid. The page test
 * follows the detail screen to its comments, a phone call, its map location, a good's page and an
 * order.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.GridView;
import android.widget.ListView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.entrys.SellerBranch;
import com.Calvibex.parentApp.entrys.SellerItem;

public class SellerActivityTest extends AppTest {
	/** Nearby sellers, sorted by distance and filtered to one type. */
	@Test
	public void listsNearbySellersSortedAndFiltered() {
		ListView list = openSellers().findViewById(R.id.seller_listview);
		// Before sorting, a different seller leads than after the distance sort.
		assertEquals("欢乐岛亲子乐园", seller(list, 0).getName());
		SellerActivity screen = (SellerActivity) list.getContext();
		click(screen, R.id.multiple);
		((ListView) screen.findViewById(R.id.lv_choice)).performItemClick(null, 1, 1);
		waitFor(() -> "星星绘画培训".equals(seller(list, 0).getName()));
		assertEquals("距离优先", text(screen, R.id.tv_mutiple));
		click(screen, R.id.type);
		GridView types = screen.findViewById(R.id.choice);
		// The type at grid position 1 is read from the adapter before it is tapped, so the filter
		// being applied is known.
		assertEquals("美食", ((com.Calvibex.parentApp.entrys.SellerType) types.getAdapter().getItem(1)).getName());
		types.performItemClick(null, 1, 1);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("小脚丫亲子餐厅", seller(list, 0).getName());
		// The last logged request must carry type=1, the filter just picked.
		assertTrue(server.log().get(server.log().size() - 1).contains("type=1"));

		// 换到一个没有商家的类型：列表清空，不留上一个类型的商家
		server.table("sellers").removeIf(s -> "3".equals(s.get("type")));
		click(screen, R.id.type);
		types.performItemClick(null, 3, 3);
		waitFor(() -> list.getAdapter().getCount() == 1);
	}

	/** A seller's page: its comments, calling it, its place on the map, its goods. */
	@Test
	public void showsSellerPage() {
		SellerActivity sellers = openSellers();
		ListView list = sellers.findViewById(R.id.seller_listview);
		// Position 1 opens the seller whose name the page shows next.
		list.performItemClick(null, 1, 1);
		SellerDetailActivity page = launch(SellerDetailActivity.class, nextStarted(sellers));
		assertEquals("小脚丫亲子餐厅", text(page, R.id.sellerName));
		waitFor(() -> "3人评价".equals(text(page, R.id.commentNum)));
		click(page, R.id.allComment);
		SellerCommentActivity comments = launch(SellerCommentActivity.class, nextStarted(page));
		ListView all = comments.findViewById(R.id.clistview);
		// Waits until the comment list holds at least the three comments the page header reported.
		waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() >= 3);
		assertEquals("套餐分量足", text(all.getAdapter().getView(0, null, all), R.id.seller_comment_content));

		click(page, R.id.callPhone);
		// The call is confirmed in a dialog before the ACTION_CALL intent starts.
		clickInDialog("确定");
		Intent call = nextStarted(page);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01060000021", call.getDataString());

		click(page, R.id.sellerLocation);
		Intent where = nextStarted(page);
		// Doubles are compared with a 1e-6 tolerance.
		assertEquals(39.918, where.getDoubleExtra("latitude", 0), 1e-6);
		SellerLocationActivity map = launch(SellerLocationActivity.class, where);
		assertEquals("朝阳区阳光路8号", text(map, R.id.locationAddress));

		ListView goods = page.findViewById(R.id.goodList);
		goods.performItemClick(null, 0, 0);
		Intent open = nextStarted(page);
		assertEquals("31", ((SellerBranch) open.getParcelableExtra("good")).getId());
		GoodDetailActivity good = launch(GoodDetailActivity.class, open);
		assertEquals("亲子双人套餐", text(good, R.id.goodName));
		waitFor(() -> "2人评价".equals(text(good, R.id.commentNum)));
		click(good, R.id.buy);
		Intent buy = nextStarted(good);
		assertEquals(PostOrderActivity.class.getName(), buy.getComponent().getClassName());
		PostOrderActivity order = launch(PostOrderActivity.class, buy);
		// An order started from a good's page is expected to show the voucher field as not usable.
		assertEquals("不可用", text(order, R.id.discountPaper));
	}

	/**
	 * Permission and the GPS fix are set before launching, so the screen finds them when it
	 * starts.
	 */
	private SellerActivity openSellers() {
		login();
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.915);
		here.setLongitude(116.404);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		SellerActivity sellers = launch(SellerActivity.class, null);
		ListView list = sellers.findViewById(R.id.seller_listview);
		waitFor(() -> list.getAdapter().getCount() == 4);
		return sellers;
	}

	/**
	 * Reads the adapter's data item rather than a view, so any position can be checked.
	 */
	private static SellerItem seller(ListView list, int i) {
		return (SellerItem) list.getAdapter().getItem(i);
	}
}
