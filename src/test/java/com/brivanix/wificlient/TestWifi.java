/*
 * Test helpers over Robolectric's shadow WifiManager: build scan results, read saved networks, and
 * fake connection changes and authentication errors. Each faked event sets the shadow state,
 * broadcasts the matching system intent and runs the main looper, so the receivers have handled it
 * before the call returns. resetMonitor clears the WiFiMonitor singleton between tests.
 */
package com.brivanix.wificlient;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.brivanix.wificlient.service.WiFiMonitor;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** Robolectric's WifiManager set up as the tests need it. */
public final class TestWifi {

    public static WifiManager manager() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * level is the RSSI in dBm, for example -60; capabilities uses the bracket form that
     * getSecurityOf reads, so "[WEP][ESS]" gives 1.
     */
    public static ScanResult scan(String ssid, String bssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        return result;
    }

    public static void setScanResults(ScanResult... results) {
        shadowOf(manager()).setScanResults(Arrays.asList(results));
    }

    /** WiFiMonitor is a process-wide singleton; each test's application needs its own. */
    public static void resetMonitor() throws Exception {
        // Uses reflection on the private static field named instance; if that field is renamed,
        // this throws NoSuchFieldException.
        Field instance = WiFiMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The saved network with this SSID, or null. */
    public static WifiConfiguration saved(String ssid) {
        for (WifiConfiguration config : manager().getConfiguredNetworks()) {
            // Saved SSIDs are quoted, so Office is compared as "Office" with its quotes.
            if (config.SSID.equals("\"" + ssid + "\"")) return config;
        }
        return null;
    }

    /** Reports WiFi connected to this network (networkId -1: disconnected). */
    public static void connect(String ssid, String bssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setRssi(-50);
        // A network id of -1 gives the DISCONNECTED supplicant state; any other id gives
        // COMPLETED.
        shadowOf(info).setSupplicantState(networkId == -1 ? SupplicantState.DISCONNECTED : SupplicantState.COMPLETED);
        shadowOf(manager()).setConnectionInfo(info);
        // Keeps ConnectivityManager in step with WifiInfo, so code that checks either one sees the
        // same state.
        TestServer.setWifiConnected(networkId != -1);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        // Runs the receivers now, so the test can assert right after this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reports an authentication error of the supplicant. */
    public static void authenticationError() {
        Intent intent = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        // Carries only the error extra and no new supplicant state.
        intent.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
