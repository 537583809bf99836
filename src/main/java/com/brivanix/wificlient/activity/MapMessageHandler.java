/*
 * Handles the server's reply to a nearby-hotspot query on the map screen: it hides the loading
 * view, recentres on the stored fix, then shows either the error text or a count message and
 * redraws the markers from the refilled list.
 */
package com.brivanix.wificlient.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.brivanix.wificlient.R;
import com.brivanix.wificlient.bean.AccessPoint;
import com.brivanix.wificlient.net.WiFiPwdServer;

import java.util.List;

final class MapMessageHandler extends Handler {
	final MapActivity activity;

	MapMessageHandler(MapActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void handleMessage(Message msg) {
		// The result of a nearby request: arg1 -1 carries error text in obj, 0 none, else the list.
		if (msg.what != WiFiPwdServer.MSG_NEARBY) {
			return;
		}
		// Loading is hidden and the map recentred for every nearby reply, including errors and an
		// empty result.
		activity.mLoading.setVisibility(View.GONE);
		activity.doCenter(activity.mLatitude, activity.mLongitude);
		if (msg.arg1 == -1) {
			activity.mToast.setVisibility(View.VISIBLE);
			activity.mToastContent.setText(String.valueOf(msg.obj));
		} else if (msg.arg1 != 0) {
			// The list is replaced, not appended, because marker z-indices are positions in aps
			// and must match before addOverlay draws.
			activity.aps.clear();
			activity.aps.addAll((List<AccessPoint>) msg.obj);
			activity.mToast.setVisibility(View.VISIBLE);
			int count = activity.aps.size();
			// At 100 or more a fixed text is shown; otherwise the count goes into the format, for
			// example 37 hotspots gives the text with 37.
			if (count >= 100) {
				activity.mToastContent.setText(R.string.wifi_map_above100);
			} else {
				activity.mToastContent.setText(String.format(
						activity.getResources().getString(R.string.wifi_map_blow100), count));
			}
			activity.addOverlay();
		}
	}
}
