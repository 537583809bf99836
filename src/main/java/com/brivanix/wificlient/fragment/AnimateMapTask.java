/*
 * Moves the fragment's Baidu map to one prepared status update when run; doCenter starts each on a
 * new thread.
 */
package com.brivanix.wificlient.fragment;

import com.baidu.mapapi.map.MapStatusUpdate;

final class AnimateMapTask implements Runnable {
	final MapStatusUpdate update;
	final NearByFragment fragment;
	AnimateMapTask(NearByFragment fragment,MapStatusUpdate update){
		this.fragment = fragment;
		this.update = update;
	}
	@Override
	public final void run() {
		fragment.mBaiduMap.animateMapStatus(update);
	}
}
