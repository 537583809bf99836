/*
 * Robolectric tests of ApDetailActivity's two entry paths: a "wi" SSID extra for the live
 * connection and an "ap" AccessPoint extra for a saved network. Each test saves a network in the
 * shadow WifiManager, opens the screen, and checks the info rows and which button is hidden. It
 * then clicks the remaining button and checks both the WifiManager change and that the activity
 * finishes.
 */
package com.brivanix.wificlient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.view.View;
import android.widget.TextView;

import com.brivanix.wificlient.R;
import com.brivanix.wificlient.TestWifi;
import com.brivanix.wificlient.bean.AccessPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The live connection's details with Disconnect; a saved network's with Forget. */
@RunWith(RobolectricTestRunner.class)
public class ApDetailActivityTest {

    /**
     * Each info row is an included layout whose value sits in its text_info view.
     */
    private static String info(Activity activity, int row) {
        return ((TextView) activity.findViewById(row).findViewById(R.id.text_info)).getText().toString();
    }

    /**
     * The network is enabled without disabling the others, so the disconnect test can later see it
     * switched off.
     */
    private static int save(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        int id = TestWifi.manager().addNetwork(config);
        TestWifi.manager().enableNetwork(id, false);
        return id;
    }

    @Test
    public void disconnectEndsTheLiveConnection() throws Exception {
        // Cleared first so that the monitor is built for this test's application.
        TestWifi.resetMonitor();
        int id = save("Home");
        // The [WEP] capability gives security 1, which the encryption row must show as WEP.
        TestWifi.setScanResults(TestWifi.scan("Home", "aa:bb:cc:00:00:01", "[WEP][ESS]", -60));
        TestWifi.connect("Home", "aa:bb:cc:00:00:01", id);
        Intent intent = new Intent().putExtra("wi", "Home");
        ApDetailActivity detail = Robolectric.buildActivity(ApDetailActivity.class, intent).setup().get();
        assertEquals("Home", info(detail, R.id.connect_name));
        assertEquals("WEP", info(detail, R.id.encryp_type));
        assertEquals(View.GONE, detail.findViewById(R.id.forget).getVisibility());

        detail.findViewById(R.id.disconnect).performClick();
        // The click has to disable the saved network, not only drop the link.
        assertFalse(shadowOf(TestWifi.manager()).isNetworkEnabled(id));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void forgetRemovesASavedNetwork() {
        AccessPoint ap = new AccessPoint();
        ap.setSsid("Office");
        ap.setEncryption(2);
        ap.setState(2);
        ap.setNetworkId(save("Office"));
        ApDetailActivity detail = Robolectric.buildActivity(ApDetailActivity.class,
                new Intent().putExtra("ap", ap)).setup().get();
        // Encryption 2 reads as WPA/WPA2, and with no live connection the IP row is hidden.
        assertEquals("WPA/WPA2", info(detail, R.id.encryp_type));
        assertEquals(View.GONE, detail.findViewById(R.id.ip_address).getVisibility());

        detail.findViewById(R.id.forget).performClick();
        // Forget must remove the entry, found by SSID, from the shadow WifiManager's saved list.
        assertNull(TestWifi.saved("Office"));
        assertTrue(detail.isFinishing());
    }
}
