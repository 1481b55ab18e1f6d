/*
 * Shows one seller's name and address and marks its coordinates on a Baidu map, moving the view to
 * that point. The seller object and the latitude and longitude arrive as separate intent extras.
 * The MapView is forwarded the activity's resume, pause and destroy events, as the map SDK
 * requires for its rendering lifecycle.
 */
package com.Calvibex.parentApp.activitys;

import android.os.Bundle;
import android.widget.TextView;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.SellerItem;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

//商家位置：地图上标出商家所在的位置
public class SellerLocationActivity extends BaseActivity {
	private MapView mapView;
	private YouAnTongApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sellerlocation);
		app = (YouAnTongApp) getApplication();
		app.addActivity(this);
		// The item extra must be present, because getName and getAddress are called on it below.
		SellerItem item = getIntent().getParcelableExtra("item");
		// Missing coordinate extras default to 0, so the marker would then sit at latitude 0,
		// longitude 0 rather than failing.
		LatLng point = new LatLng(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longitude", 0));
		((TextView) findViewById(R.id.locationTitle)).setText(item.getName());
		((TextView) findViewById(R.id.locationAddress)).setText(item.getAddress());
		mapView = (MapView) findViewById(R.id.sellerMap);
		BaiduMap map = mapView.getMap();
		map.addOverlay(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
		// Moves the map centre to the marker without changing the zoom level.
		map.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		app.removeActivity(this);
	}
}
