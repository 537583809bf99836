/*
 * Manages saved WiFi networks through the shared UserConfig's WifiManager, and logs each change
 * through that admin. Lookups compare the unquoted SSID or the BSSID. connect replaces any saved
 * entry with the same SSID. It builds a fresh configuration from the access point's security (1
 * WEP, 2 WPA, anything else open), then enables and saves it. removeSavedNetwork deletes every
 * entry carrying the given SSID.
 */
package com.brivanix.wificlient.util;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.brivanix.wificlient.bean.AccessPoint;

import java.util.List;

/**
 * Saved networks: finds, adds and removes WifiManager configurations.
 */
public final class WiFiUtil {
    /**
     * Captured once at construction; if UserConfig later swaps its instance for a new context,
     * this object keeps the earlier admin and manager.
     */
    private final UserConfig admin = UserConfig.getInstance();
    private final WifiManager wifiManager = admin.getWifiManager();

    /**
     * The saved configuration for this network, by SSID or BSSID, or null. userId names who asks;
     * every saved network is visible to this app's user.
     */
    public WifiConfiguration findConfiguration(String ssid, String bssid, String userId) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return null;
        }
        for (WifiConfiguration config : configs) {
            // WifiManager stores SSIDs in quotes, so they are dropped before comparing with the
            // plain ssid.
            String configSsid = StringUtil.normalize(config.SSID);
            // The SSID is tried first. A null or empty bssid is skipped, so "" can't match a
            // configuration whose BSSID is also empty. The first matching entry is returned.
            if ((ssid != null && ssid.equals(configSsid))
                    || (bssid != null && bssid.length() > 0 && bssid.equalsIgnoreCase(config.BSSID))) {
                return config;
            }
        }
        return null;
    }

    /** Removes every saved network with this SSID. */
    public void removeSavedNetwork(String ssid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return;
        }
        for (WifiConfiguration config : configs) {
            // ssid must not be null here, because equals is called on it.
            if (ssid.equals(StringUtil.normalize(config.SSID))) {
                wifiManager.removeNetwork(config.networkId);
            }
        }
        wifiManager.saveConfiguration();
        admin.log("forget " + ssid);
    }

    /** Enables a saved network. */
    public boolean enable(int networkId) {
        admin.log("enable " + networkId);
        return wifiManager.enableNetwork(networkId, true);
    }

    /** Saves the network with this password (unused for an open one) and connects to it. */
    public int connect(AccessPoint ap, String password) {
        // Matches by SSID alone, so a saved entry with the same name is replaced even if it was
        // for another BSSID.
        WifiConfiguration old = findConfiguration(ap.getSsid(), null, null);
        if (old != null) {
            wifiManager.removeNetwork(old.networkId);
        }
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects a quoted SSID: Home is stored as "Home", and findConfiguration
        // strips the quotes again.
        config.SSID = "\"" + ap.getSsid() + "\"";
        switch (ap.getSecurity()) {
        case 1:
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            // The key is quoted so that it is taken as ASCII text rather than as hex digits.
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            break;
        case 2:
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"" + password + "\"";
            break;
        default:
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            break;
        }
        // addNetwork returns -1 on failure; by then any old entry has already been removed.
        int networkId = wifiManager.addNetwork(config);
        admin.log("connect " + ap.getSsid() + " as " + networkId);
        // Only a successful add is enabled and saved; the true argument disables all other
        // networks.
        if (networkId != -1) {
            wifiManager.enableNetwork(networkId, true);
            wifiManager.saveConfiguration();
        }
        return networkId;
    }
}
