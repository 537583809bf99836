package com.brivanix.wificlient.activity;

import com.baidu.mapapi.map.MyLocationData;

/**
 * Pushes a built location fix to the map, reaching the activity through the listener's activity
 * field.
 */
final class LocationUpdateTask implements Runnable {
	final MyLocationData data;
	final MapActivity.LocationListener listener;

	LocationUpdateTask(MapActivity.LocationListener listener, MyLocationData data) {
		this.listener = listener;
		this.data = data;
	}

	@Override
	public final void run() {
		listener.activity.mBaiduMap.setMyLocationData(data);
	}
}
