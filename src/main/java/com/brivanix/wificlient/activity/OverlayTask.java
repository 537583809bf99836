/*
 * Redraws the map's markers from the activity's aps list, one per hotspot that has a position,
 * with its icon chosen by state.
 */
package com.brivanix.wificlient.activity;

import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.brivanix.wificlient.bean.AccessPoint;

final class OverlayTask implements Runnable {
	final MapActivity activity;

	OverlayTask(MapActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Every overlay is cleared before redrawing; zIndex is the position in aps.
		activity.mBaiduMap.clear();
		for (int i = 0; i < activity.aps.size(); i++) {
			AccessPoint ap = activity.aps.get(i);
			double latitude = ap.getLatitude();
			double longitude = ap.getLongitude();
			// A zero latitude or longitude means no position, so no marker is drawn; i still
			// advances, which keeps every z-index equal to its position in aps.
			if (latitude == 0.0 || longitude == 0.0) {
				continue;
			}
			MarkerOptions options = null;
			// States 0, 1 and 2 pick an icon; any other state gets no marker.
			if (ap.getState() == 0) {
				// State 0 gets bdFree, 1 gets bdOpen and 2 gets bdLock, matching the state
				// meanings on AccessPoint.
				options = new MarkerOptions().position(new LatLng(latitude, longitude)).icon(activity.bdFree).zIndex(i);
			} else if (ap.getState() == 1) {
				options = new MarkerOptions().position(new LatLng(latitude, longitude)).icon(activity.bdOpen).zIndex(i);
			} else if (ap.getState() == 2) {
				options = new MarkerOptions().position(new LatLng(latitude, longitude)).icon(activity.bdLock).zIndex(i);
			}
			if (options != null)
				activity.mBaiduMap.addOverlay(options);
		}
	}
}
