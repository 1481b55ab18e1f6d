// Stand-in for NaviParaOption of the Baidu map SDK's navigation (com.baidu.mapapi.navi, not served by any registry): start and end of a route.
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviParaOption {

	LatLng startPoint;
	LatLng endPoint;
	String startName;
	String endName;

	public NaviParaOption startPoint(LatLng point) {
		startPoint = point;
		return this;
	}

	public NaviParaOption endPoint(LatLng point) {
		endPoint = point;
		return this;
	}

	public NaviParaOption startName(String name) {
		startName = name;
		return this;
	}

	public NaviParaOption endName(String name) {
		endName = name;
		return this;
	}
}
