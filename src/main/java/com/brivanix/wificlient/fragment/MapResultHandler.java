/*
 * Applies nearby WiFi query replies from WiFiPwdServer to the fragment, on the thread that owns
 * this handler. Every MSG_NEARBY hides the loading bar and recenters on the last fix. arg1 then
 * picks the case: -1 carries error text in obj, any other nonzero value carries an access point
 * list, and 0 changes nothing more.
 */
package com.brivanix.wificlient.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.brivanix.wificlient.R;
import com.brivanix.wificlient.bean.AccessPoint;
import com.brivanix.wificlient.net.WiFiPwdServer;

import java.util.List;

final class MapResultHandler extends Handler {
	final NearByFragment fragment;

	MapResultHandler(NearByFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case WiFiPwdServer.MSG_NEARBY:
			fragment.mLoading.setVisibility(View.GONE);
			fragment.doCenter(fragment.mLatitude, fragment.mLongitude);
			if (msg.arg1 == -1) {
				fragment.mToast.setVisibility(View.VISIBLE);
				fragment.mToastContent.setText(String.valueOf(msg.obj));
			} else if (msg.arg1 != 0) {
				fragment.aps.clear();
				fragment.aps.addAll((List<AccessPoint>) msg.obj);
				fragment.mToast.setVisibility(View.VISIBLE);
				int count = fragment.aps.size();
				// A count of 100 or more gets a fixed message. A count of 42 is formatted into the
				// below-100 text.
				if (count >= 100) {
					fragment.mToastContent.setText(R.string.wifi_map_above100);
				} else {
					fragment.mToastContent.setText(String.format(
							fragment.getResources().getString(R.string.wifi_map_blow100), count));
				}
				fragment.addOverlay();
			}
			break;
		default:
			break;
		}
	}
}
