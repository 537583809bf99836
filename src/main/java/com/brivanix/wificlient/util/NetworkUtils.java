package com.brivanix.wificlient.util;

import android.net.wifi.WifiManager;

import com.brivanix.wificlient.LocationStore;

public class NetworkUtils {
    private static final String[] SECURITY_NAMES = {"Open", "WEP", "WPA/WPA2"};

    /** The signal as a percentage, from -100 dBm (0) to -50 dBm (100). */
    public static int getSignalStrength(int rssi) {
        return Math.max(0, Math.min(100, 2 * (rssi + 100)));
    }

    /** The signal in five levels, 0 to 4. */
    public static int getSignalLevel(int rssi) {
        return WifiManager.calculateSignalLevel(rssi, 5);
    }

    /** security: 0 none, 1 WEP, 2 WPA. */
    public static String getSecurityName(int security) {
        return security >= 0 && security < SECURITY_NAMES.length ? SECURITY_NAMES[security] : "";
    }

    /** WifiInfo's address, lowest byte first, as a dotted quad. */
    public static String formatIpAddress(long ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    /** Connected to any network. */
    public static boolean isNetworkConnected() {
        return com.server.util.NetworkUtils.isNetworkAvailable(LocationStore.getContext(), -1);
    }

    public static boolean isNetworkAvailable() {
        return isNetworkConnected();
    }
}
