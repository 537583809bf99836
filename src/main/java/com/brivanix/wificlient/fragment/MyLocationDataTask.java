/*
 * Hands one prepared location reading to the map of the listener's fragment, which draws the
 * position marker; onReceiveLocation runs it on a new thread.
 */
package com.brivanix.wificlient.fragment;

import com.baidu.mapapi.map.MyLocationData;

final class MyLocationDataTask implements Runnable {
	final MyLocationData data;
	final NearByFragment.BaiduLocationListener listener;

	MyLocationDataTask(NearByFragment.BaiduLocationListener listener,MyLocationData data) {
		this.listener = listener;
		this.data = data;
	}

	@Override
	public final void run() {
		listener.fragment.mBaiduMap.setMyLocationData(data);
	}
}
