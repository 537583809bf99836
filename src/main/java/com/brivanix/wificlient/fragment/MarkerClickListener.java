/*
 * Opens the detail dialog for a tapped access point marker. The marker's z-index is the entry's
 * position in aps, as OverlayTask assigns it.
 */
package com.brivanix.wificlient.fragment;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.brivanix.wificlient.bean.AccessPoint;

final class MarkerClickListener implements BaiduMap.OnMarkerClickListener {
	final NearByFragment fragment;

	MarkerClickListener(NearByFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onMarkerClick(Marker marker) {
		try {
			int index = marker.getZIndex();
			AccessPoint ap = fragment.aps.get(index);
			fragment.doCenter(ap.getLatitude(), ap.getLongitude());
			fragment.showDetailDialog(ap);
			fragment.mBaiduMap.hideInfoWindow();
		} catch (Exception e) {
			// A failure, such as an index no longer in aps, is printed, and the click still
			// returns true.
			e.printStackTrace();
		}
		return true;
	}
}
