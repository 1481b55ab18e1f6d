// Stand-in for BitmapDescriptor of the Baidu map SDK (com.baidu.mapapi, not served by any registry): a marker image, by resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
