/*
 * Records each location fix into LocationStore's shared static coordinates, replacing the previous
 * ones, and logs them; POI callbacks do nothing. Readers of LocationStore see whichever fix
 * arrived last.
 */
package com.brivanix.wificlient.fragment;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.brivanix.wificlient.LocationStore;
import com.brivanix.wificlient.util.Logger;

final class WiFiLocationListener implements BDLocationListener {
	final WiFiListFragment fragment;

	WiFiLocationListener(WiFiListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onReceivePoi(BDLocation poiLocation) {
	}

	@Override
	public final void onReceiveLocation(BDLocation location) {
		LocationStore.mcLatitude = location.getLatitude();
		LocationStore.mcLongitude = location.getLongitude();
		Logger.logDebug("wf", "WifiClientLib.mcLatitude:" + LocationStore.mcLatitude + " WifiClientLib.mcLongitude:" + LocationStore.mcLongitude);
	}
}
