package com.brivanix.wificlient.fragment;

import android.view.View;

import com.baidu.location.BDLocation;

final class LocationTask implements Runnable {
	final NearByFragment fragment;
	final BDLocation location;

	LocationTask(NearByFragment fragment,BDLocation location) {
		this.fragment = fragment;
		this.location = location;
	}

	@Override
	public final void run() {
		// Nothing happens while the fragment is hidden, nor for a fix after the first one (the
		// refresh button and a returning network re-arm it). The query and centering use the
		// coordinates stored by the listener, not this location.
		if (!fragment.isHidden && fragment.isFirstLoc) {
			fragment.mLoading.setVisibility(View.VISIBLE);
			fragment.wps.getNearbyWiFiInfo(fragment.mLatitude, fragment.mLongitude, null);
			fragment.isFirstLoc = false;
			fragment.doCenter(fragment.mLatitude, fragment.mLongitude);
		}
	}
}
