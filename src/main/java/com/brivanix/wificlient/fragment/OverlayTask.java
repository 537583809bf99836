/*
 * Redraws the access point markers from the fragment's aps list after clearing all map overlays.
 * Each marker's z-index is its list position, which MarkerClickListener reads back to find the
 * entry.
 */
package com.brivanix.wificlient.fragment;

import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.brivanix.wificlient.bean.AccessPoint;

final class OverlayTask implements Runnable {
	final NearByFragment fragment;

	OverlayTask(NearByFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.mBaiduMap.clear();
		for (int i = 0; i < fragment.aps.size(); i++) {
			AccessPoint ap = fragment.aps.get(i);
			double latitude = ap.getLatitude();
			double longitude = ap.getLongitude();
			// A zero on either coordinate means no position. The entry is skipped but keeps its
			// index, so later markers still match aps.
			if (latitude == 0.0 || longitude == 0.0) {
				continue;
			}
			MarkerOptions options = null;
			// States 0, 1 and 2 each pick an icon; any other state gets no marker.
			if (ap.getState() == 0) {
				options = new MarkerOptions().position(new LatLng(latitude, longitude)).icon(fragment.bdFree).zIndex(i);
			} else if (ap.getState() == 1) {
				options = new MarkerOptions().position(new LatLng(latitude, longitude)).icon(fragment.bdOpen).zIndex(i);
			} else if (ap.getState() == 2) {
				options = new MarkerOptions().position(new LatLng(latitude, longitude)).icon(fragment.bdLock).zIndex(i);
			}
			if (options != null)
				fragment.mBaiduMap.addOverlay(options);
		}
	}
}
