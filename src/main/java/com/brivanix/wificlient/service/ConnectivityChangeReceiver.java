/*
 * On any non-null broadcast, starts the service registered for the WiFiService.main action,
 * limited to this app's package. A SecurityException from the start is logged and ignored.
 */
package com.brivanix.wificlient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
	@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				try {
					Intent service = new Intent(
						"com.brivanix.wificlient.service.WiFiService.main");
					service.setPackage(context.getPackageName());
					context.startService(service);
				}catch (SecurityException e){
					e.printStackTrace();
				}
			}
		}
}
