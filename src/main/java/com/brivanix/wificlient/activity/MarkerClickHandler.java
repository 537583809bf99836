/*
 * Handles marker taps on the map by looking up the tapped hotspot by z-index, centring on it and
 * opening its detail dialog.
 */
package com.brivanix.wificlient.activity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.brivanix.wificlient.bean.AccessPoint;

final class MarkerClickHandler implements BaiduMap.OnMarkerClickListener {
	final MapActivity activity;

	MarkerClickHandler(MapActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onMarkerClick(Marker marker) {
		try {
			// The z-index is the marker's position in aps, set by OverlayTask.
			AccessPoint ap = activity.aps.get(marker.getZIndex());
			activity.doCenter(ap.getLatitude(), ap.getLongitude());
			activity.showDetailDialog(ap);
			activity.mBaiduMap.hideInfoWindow();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning true marks the tap as handled by this listener.
		return true;
	}
}
