package com.brivanix.wificlient.activity;

import android.view.View;

import com.baidu.location.BDLocation;

/**
 * Asks for the hotspots near the last fix and centres the map on it.
 */
final class NearbyPoiTask implements Runnable {
	final MapActivity activity;
	final BDLocation location;

	NearbyPoiTask(MapActivity activity, BDLocation location) {
		this.activity = activity;
		this.location = location;
	}

	@Override
	public final void run() {
		// The query and centering use the coordinates stored by the listener.
		activity.mLoading.setVisibility(View.VISIBLE);
		activity.wps.getNearbyWiFiInfo(activity.mLatitude, activity.mLongitude, null);
		activity.isFirstLoc = false;
		activity.doCenter(activity.mLatitude, activity.mLongitude);
	}
}
