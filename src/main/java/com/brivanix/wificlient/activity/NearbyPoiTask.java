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
		// Only the first fix counts (the refresh button and a returning network re-arm it). The
		// query and centering use the coordinates stored by the listener.
		if (activity.isFirstLoc) {
			activity.mLoading.setVisibility(View.VISIBLE);
			activity.wps.getNearbyWiFiInfo(activity.mLatitude, activity.mLongitude, null);
			activity.isFirstLoc = false;
			activity.doCenter(activity.mLatitude, activity.mLongitude);
		}
	}
}
