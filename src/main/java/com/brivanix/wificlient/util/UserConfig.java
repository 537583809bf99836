/*
 * Wraps the system WifiManager behind one shared instance, which is rebuilt whenever LocationStore
 * hands out a different context. Queries pass straight through to WifiManager. Each of the three
 * disconnect and scan calls first writes a timestamped line to a log capped at MAX_LOGS entries,
 * and getLogs copies that log out. getSecurity turns a scanned network's capability string into 0,
 * 1 or 2 through getSecurityOf.
 */
package com.brivanix.wificlient.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.DateFormat;

import com.brivanix.wificlient.LocationStore;
import com.server.RequestManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The WifiManager admin. It keeps a short log of its own recent actions for the debug log.
 */
public final class UserConfig {
    private static final int MAX_LOGS = 100;

    /**
     * The shared instance; getInstance swaps it under the class lock when the context changes.
     */
    private static UserConfig instance;
    private final Context context;
    private final WifiManager wifiManager;
    /**
     * Holds the oldest line first; log trims the head once the list passes MAX_LOGS, so at most
     * 100 lines are kept.
     */
    private final LinkedList<String> logs = new LinkedList<String>();

    private UserConfig(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /** The admin of the context LocationStore holds. */
    public static synchronized UserConfig getInstance() {
        // The contexts are compared by reference, so a distinct context object always builds a new
        // admin, and the old log goes with the old one.
        if (instance == null || instance.context != LocationStore.getContext()) {
            instance = new UserConfig(LocationStore.getContext());
        }
        return instance;
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public List<ScanResult> getScanResults() {
        return wifiManager.getScanResults();
    }

    public List<WifiConfiguration> getConfiguredNetworks() {
        return wifiManager.getConfiguredNetworks();
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    /** 0 none, 1 WEP, 2 WPA, from the capabilities of the scanned network with this bssid. */
    public int getSecurity(String bssid) {
        List<ScanResult> results = getScanResults();
        if (bssid != null && results != null) {
            for (ScanResult result : results) {
                // BSSIDs match case-insensitively, so AA:BB:CC:00:00:01 and aa:bb:cc:00:00:01 find
                // the same scan result; the first match wins.
                if (bssid.equalsIgnoreCase(result.BSSID)) {
                    return getSecurityOf(result.capabilities);
                }
            }
        }
        // A null bssid, missing scan results or an unmatched bssid all read as an open network.
        return 0;
    }

    public static int getSecurityOf(String capabilities) {
        if (capabilities == null) {
            return 0;
        }
        // WEP is tested first, so "[WEP][ESS]" gives 1, "[WPA2-PSK-CCMP][ESS]" gives 2 and "[ESS]"
        // gives 0.
        if (capabilities.contains("WEP")) {
            return 1;
        }
        if (capabilities.contains("PSK") || capabilities.contains("EAP") || capabilities.contains("WPA")) {
            return 2;
        }
        return 0;
    }

    public void disconnect() {
        log("disconnect");
        wifiManager.disconnect();
    }

    public void disconnect(int networkId) {
        log("disconnect " + networkId);
        // The network is disabled before disconnecting so that the system does not pick it again
        // by itself.
        wifiManager.disableNetwork(networkId);
        wifiManager.disconnect();
    }

    /** Starts a new scan. */
    public void refresh() {
        log("scan");
        wifiManager.startScan();
    }

    public String getUserId() {
        return RequestManager.getInstance().getDeviceId();
    }

    public synchronized void log(String action) {
        // DateFormat's kk is the hour from 1 to 24; each line reads "yyyy-MM-dd kk:mm:ss action".
        logs.add(DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()) + " " + action);
        // Removing one entry is enough because each call adds exactly one.
        if (logs.size() > MAX_LOGS) {
            logs.removeFirst();
        }
    }

    public synchronized List<String> getLogs() {
        // Returns a copy, so callers can iterate it without the lock while log keeps appending.
        return new ArrayList<String>(logs);
    }
}
