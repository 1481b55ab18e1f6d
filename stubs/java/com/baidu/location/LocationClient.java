// Stand-in for LocationClient of the Baidu location SDK (com.baidu.location, not served by any registry): start() reports, on the main looper, the platform's last known GPS
// (else network) position once, unconverted, unless stop() came first; with no known position it reports nothing.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean stopped;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		stopped = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Location last = lastKnownLocation();
				if (stopped || last == null) {
					return;
				}
				BDLocation location = new BDLocation(last.getLatitude(), last.getLongitude());
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		stopped = true;
	}

	private Location lastKnownLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			return gps != null ? gps : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			// 没有定位权限
			return null;
		}
	}
}
