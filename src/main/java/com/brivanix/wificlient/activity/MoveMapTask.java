package com.brivanix.wificlient.activity;

import com.baidu.mapapi.map.MapStatusUpdate;

/**
 * Moves the map to an update built by doCenter.
 */
final class MoveMapTask implements Runnable {
	final MapStatusUpdate update;
	final MapActivity activity;

	MoveMapTask(MapActivity activity, MapStatusUpdate update) {
		this.activity = activity;
		this.update = update;
	}

	@Override
	public final void run() {
		activity.mBaiduMap.animateMapStatus(update);
	}
}
