/*
 * Connectivity and package queries on a Context: the active network, whether it is connected on an
 * allowed type, and the app's version code.
 */
package com.server.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

  public static NetworkInfo getNetworkInfo(Context context) {
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A missing ConnectivityManager and no active network both give null, which isNetworkAvailable
    // treats as offline.
    return cm == null ? null : cm.getActiveNetworkInfo();
  }

  /** The app's version code, or 0 when its package can't be read. */
  public static int getVersionCode(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      return 0;
    }
  }

  /** Connected, and on WiFi where net is ConnectivityManager.TYPE_WIFI. */
  public static boolean isNetworkAvailable(Context context, int net) {
    NetworkInfo info = getNetworkInfo(context);
    if (info == null || !info.isConnected()) return false;
    // Any net other than TYPE_WIFI accepts any connected type; with TYPE_WIFI, a mobile connection
    // returns false.
    return net != ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_WIFI;
  }
}
