// Stand-in for BaiduMap of the Baidu map SDK (com.baidu.mapapi, not served by any registry): keeps the map's state (type, overlays, my location, centre) and draws nothing,
// so it may be called from any thread. Test hook: getMarkerPosition().
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	private boolean myLocationEnabled;
	private int mapType = MAP_TYPE_NORMAL;
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private MyLocationData locationData;
	private LatLng center;

	BaiduMap() {
	}

	public synchronized void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public synchronized void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public synchronized void clear() {
		overlays.clear();
	}

	public synchronized void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	public synchronized void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public synchronized MyLocationData getLocationData() {
		return locationData;
	}

	public synchronized void animateMapStatus(MapStatusUpdate update) {
		center = update.target;
	}

	/** Test hook: where the last marker on the map stands (null when there is none). */
	public synchronized LatLng getMarkerPosition() {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i) instanceof MarkerOptions) {
				return ((MarkerOptions) overlays.get(i)).position;
			}
		}
		return null;
	}
}
