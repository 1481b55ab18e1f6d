// Stand-in for BaiduMapNavigation of the Baidu map SDK's navigation (com.baidu.mapapi.navi, not served by any registry): the map app is not installed here, so app navigation fails;
// web navigation opens the route as a web map address (ACTION_VIEW).
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapNavigation {

	public static void openBaiduMapNavi(NaviParaOption option, Context context) throws BaiduMapAppNotSupportNaviException {
		throw new BaiduMapAppNotSupportNaviException("map app not installed");
	}

	public static void openWebBaiduMapNavi(NaviParaOption option, Context context) {
		String url = "http://api.map.baidu.com/direction?origin=" + point(option.startPoint, option.startName)
				+ "&destination=" + point(option.endPoint, option.endName) + "&mode=driving&output=html";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static String point(LatLng latLng, String name) {
		String s = "latlng:" + latLng.latitude + "," + latLng.longitude;
		return name == null || name.isEmpty() ? s : s + Uri.encode("|name:" + name);
	}
}
