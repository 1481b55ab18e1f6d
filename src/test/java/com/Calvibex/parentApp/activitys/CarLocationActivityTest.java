/*
 * Tests the school bus map. The screen opens with a type extra and lists the buses in a dialog.
 * Choosing a bus shows its name and places its marker at the position stored on the server. The
 * marker then follows a longitude change made on the server. The activity runs through an
 * ActivityController so its lifecycle can be ended explicitly.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

public class CarLocationActivityTest extends AppTest {

	@Test
	public void chooseABusAndFollowItOnTheMap() {
		login();
		// 会话列表的“校车定位”行带着第一辆车的类型打开
		ActivityController<CarLocationActivity> c = Robolectric.buildActivity(CarLocationActivity.class,
				new Intent(app(), CarLocationActivity.class).putExtra("sorx", "0")).setup();
		CarLocationActivity screen = c.get();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ListView cars = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Item 1 of the dialog's list is the second bus.
		assertEquals("2号校车", cars.getAdapter().getItem(1).toString());
		// A null view is enough here, because only the item listener for position 1 has to fire.
		cars.performItemClick(null, 1, 1);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("2号校车", text(screen, R.id.carname));

		BaiduMap map = ((MapView) screen.findViewById(R.id.bmapView)).getMap();
		// The marker is compared with a 1e-6 degree tolerance to absorb floating-point conversion.
		waitFor(() -> at(map.getMarkerPosition(), 31.24160, 121.48950));
		// 校车向东开了约三百米，标记随之平滑移动
		server.first("schoolcars", "id", "2").put("longitude", "121.49250");
		// Only checks that the marker has started moving east past 121.4900, not that it has
		// reached 121.49250.
		waitFor(() -> map.getMarkerPosition().longitude > 121.4900);
		// Runs the remaining lifecycle steps in order before the test ends.
		c.pause().stop().destroy();
	}

	private static boolean at(LatLng p, double latitude, double longitude) {
		// A null position counts as not there yet, so waitFor keeps polling.
		return p != null && Math.abs(p.latitude - latitude) < 1e-6 && Math.abs(p.longitude - longitude) < 1e-6;
	}
}
