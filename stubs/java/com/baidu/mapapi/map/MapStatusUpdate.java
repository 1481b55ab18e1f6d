// Stand-in for MapStatusUpdate of the Baidu map SDK (com.baidu.mapapi, not served by any registry): a new map centre.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	final LatLng target;

	MapStatusUpdate(LatLng target) {
		this.target = target;
	}
}
