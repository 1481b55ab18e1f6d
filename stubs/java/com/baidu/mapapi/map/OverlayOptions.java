// Stand-in for OverlayOptions of the Baidu map SDK (com.baidu.mapapi, not served by any registry): what is drawn over the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
