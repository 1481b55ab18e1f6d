// Stand-in for BaiduMapAppNotSupportNaviException of the Baidu map SDK's navigation (com.baidu.mapapi.navi, not served by any registry): thrown when no map app can navigate.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {

	public BaiduMapAppNotSupportNaviException(String message) {
		super(message);
	}
}
