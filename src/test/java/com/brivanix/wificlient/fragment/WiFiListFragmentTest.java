/*
 * Runs the main screen's Wi-Fi list against TestWifi's scan, connection and saved-network state,
 * WifiPwdStore and a TestServer backend. Before each test, setUp starts the server, resets the
 * monitor and the static PasswordDialog.isShowing flag, and joins Cafe with no network id. It also
 * sets three scan results and builds MainActivity; stopServer ends the server after each test.
 * Taps go through the list's item click and then idle the main looper. answerPassword waits on the
 * static dialog flag because the backend is asked before the dialog opens. The tests then check
 * the saved configuration, the stored password and what the server received.
 */
package com.brivanix.wificlient.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.wificlient.LocationStore;
import com.brivanix.wificlient.R;
import com.brivanix.wificlient.TestServer;
import com.brivanix.wificlient.TestWifi;
import com.brivanix.wificlient.activity.AddNetWorkActivity;
import com.brivanix.wificlient.activity.CaptureActivity;
import com.brivanix.wificlient.activity.MainActivity;
import com.brivanix.wificlient.activity.QrcodeImageActivity;
import com.brivanix.wificlient.activity.SettingActivity;
import com.brivanix.wificlient.provider.WifiPwdStore;
import com.brivanix.wificlient.widget.PasswordDialog;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's WiFi list connects, handles a wrong password, shares, adds and shows a QR code. */
@RunWith(RobolectricTestRunner.class)
public class WiFiListFragmentTest {
    /**
     * BSSID of the Home scan result and the key its passwords are stored under.
     */
    private static final String HOME = "aa:bb:cc:00:00:01";
    private TestServer server;
    private MainActivity main;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = new TestServer().start();
        TestWifi.resetMonitor();
        // The flag is static and outlives a test; clearing it keeps an earlier test's dialog from
        // ending answerPassword's wait early.
        PasswordDialog.isShowing = false;
        // Network id -1 leaves Cafe current but not saved; tests that need it saved reconnect it
        // with id 7.
        TestWifi.connect("Cafe", "aa:bb:cc:00:00:09", -1);
        // Home and Cafe are WPA2-PSK and Open has no security; the last argument is the signal
        // level in dBm.
        TestWifi.setScanResults(TestWifi.scan("Home", HOME, "[WPA2-PSK-CCMP][ESS]", -60),
                TestWifi.scan("Open", "aa:bb:cc:00:00:02", "[ESS]", -40),
                TestWifi.scan("Cafe", "aa:bb:cc:00:00:09", "[WPA2-PSK-CCMP][ESS]", -70));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (ListView) main.findViewById(R.id.wifi_list);
    }

    @After
    public void stopServer() throws InterruptedException {
        server.stop();
    }

    private int position(String ssid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches by SSID over the adapter's current items; an SSID that is not listed fails
            // the test instead of returning -1.
            if (ssid.equals(((com.brivanix.wificlient.bean.AccessPoint) list.getAdapter().getItem(i)).getSsid())) return i;
        }
        throw new AssertionError(ssid + " is not listed");
    }

    private void tap(String ssid) {
        shadowOf(list).performItemClick(position(ssid));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the password dialog (the backend is asked first) and answers it. */
    private Dialog answerPassword(String password) throws InterruptedException {
        // Up to 100 rounds of a 50 ms sleep plus 200 ms of looper time, so delayed posts inside
        // the app also run.
        for (int i = 0; i < 100 && !PasswordDialog.isShowing; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's window, once laid out, is as wide as its layout asks.
        shadowOf(Looper.getMainLooper()).idle();
        // Inflated with a parent so the layout width from the XML is resolved; this is the width
        // the dialog layout asks for.
        int asked = LayoutInflater.from(main).inflate(R.layout.dialog_password, new FrameLayout(main), false)
                .getLayoutParams().width;
        // The check allows a window wider than asked but not a narrower one.
        assertTrue(dialog.getWindow().getDecorView().getWidth() >= asked);
        ((EditText) dialog.findViewById(R.id.pwd_edit)).setText(password);
        // Pressing connect saves the configuration that callers read next.
        dialog.findViewById(R.id.pwd_connect).performClick();
        return dialog;
    }

    @Test
    public void theMainScreenSwitchesItsTabsAndOpensItsEntries() {
        main.findViewById(R.id.tab_nearby).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The nearby tab must hide the list and show the map layout; the Wi-Fi tab reverses both.
        assertFalse(list.isShown());
        assertTrue(main.findViewById(R.id.maplay).isShown());
        main.findViewById(R.id.tab_wifi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isShown());
        assertFalse(main.findViewById(R.id.maplay).isShown());

        main.findViewById(R.id.main_setting).performClick();
        // The settings and scan entries each start their screen directly, read here from the
        // shadow.
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.main_scan).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theListShowsTheScanWithTheConnectedNetworkOnTop() {
        // With id 7, Cafe becomes the connected network and leaves the list. Open, the stronger at
        // -40 dBm, then comes before Home at -60 dBm.
        TestWifi.connect("Cafe", "aa:bb:cc:00:00:09", 7);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(0, position("Open"));
        assertEquals(1, position("Home"));
        View connected = main.findViewById(R.id.connect_view);
        assertEquals(View.VISIBLE, connected.getVisibility());
        assertEquals("Cafe", ((TextView) connected.findViewById(R.id.connect_ssid)).getText().toString());
    }

    @Test
    public void aSecuredNetworkWithNoPasswordAsksItAndThePasswordConnectsAndIsKept() throws Exception {
        // Home has no stored password, so the tap leads to the password dialog.
        tap("Home");
        answerPassword("secret");
        WifiConfiguration config = TestWifi.saved("Home");
        assertEquals("\"secret\"", config.preSharedKey);
        assertTrue(shadowOf(TestWifi.manager()).isNetworkEnabled(config.networkId));
        TestWifi.connect("Home", HOME, config.networkId);
        // Once the connection to Home is reported, the typed password is stored locally (last
        // argument false) under Home's BSSID.
        assertEquals("secret", WifiPwdStore.getPwd(HOME, 2, false));
    }

    @Test
    public void aWrongLocalPasswordForgetsTheNetworkAndAsksAgain() throws Exception {
        // A local password (false) already exists, so the tap connects with it and no dialog is
        // needed.
        WifiPwdStore.savePwd(HOME, 2, "old", false);
        tap("Home");
        assertEquals("\"old\"", TestWifi.saved("Home").preSharedKey);
        // The failure must remove the saved network and the local password, then reopen the dialog
        // with the wrong-password message and show the failure toast.
        TestWifi.authenticationError();
        assertNull(TestWifi.saved("Home"));
        assertFalse(WifiPwdStore.hasLocalPwd(HOME, 2));
        assertTrue(PasswordDialog.isShowing);
        assertEquals(main.getString(R.string.wifi_pwd_wrong), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.pwd_message)).getText().toString());
        assertEquals(main.getString(R.string.wifi_confirm_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongSharedPasswordIsReportedToTheBackend() throws Exception {
        // Stored as a shared password (true), so the failure is reported to the server and the
        // shared entry dropped.
        WifiPwdStore.savePwd(HOME, 2, "shared", true);
        TestServer.setWifiConnected(true);
        tap("Home");
        TestWifi.authenticationError();
        assertNull(WifiPwdStore.getPwd(HOME, 2, true));
        // Waits for a "wrong " line from the server that names Home's BSSID.
        assertTrue(server.await("wrong ").contains(HOME));
        assertEquals(main.getString(R.string.wifi_pwd_crack_wrong), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.pwd_message)).getText().toString());
    }

    @Test
    public void aSharedPasswordReachesTheBackendAndConnectsTheNextUser() throws Exception {
        TestWifi.connect("Cafe", "aa:bb:cc:00:00:09", 7);
        // Gives LocationStore a position before the share is made.
        LocationStore.mcLatitude = 39.9;
        LocationStore.mcLongitude = 116.4;
        main.findViewById(R.id.connect_share).performClick();
        answerPassword("cafe-pwd");
        // Reports the connection under the network id the dialog saved.
        TestWifi.connect("Cafe", "aa:bb:cc:00:00:09", TestWifi.saved("Cafe").networkId);
        assertTrue(server.await("share ").contains("Cafe aa:bb:cc:00:00:09"));

        // Another user, without the password, gets it from the backend.
        WifiPwdStore.deleteLocalPwd("aa:bb:cc:00:00:09", 2);
        // Drops the saved network and returns Cafe to id -1; with the local password gone, the tap
        // must get the password from the backend.
        TestWifi.manager().removeNetwork(TestWifi.saved("Cafe").networkId);
        TestWifi.connect("Cafe", "aa:bb:cc:00:00:09", -1);
        tap("Cafe");
        // The backend's answer arrives asynchronously, so this polls up to 100 × 50 ms until Cafe
        // is saved.
        for (int i = 0; i < 100 && TestWifi.saved("Cafe") == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("\"cafe-pwd\"", TestWifi.saved("Cafe").preSharedKey);
        // Kept as a shared password (true), since it came from the backend.
        assertEquals("cafe-pwd", WifiPwdStore.getPwd("aa:bb:cc:00:00:09", 2, true));
    }

    @Test
    public void anAddedNetworkIsConnected() {
        main.findViewById(R.id.main_add).performClick();
        // The add screen is started for a result, so the intent is read from the for-result
        // record.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        AddNetWorkActivity add = Robolectric.buildActivity(AddNetWorkActivity.class, started).setup().get();
        ((EditText) add.findViewById(R.id.edit_ssid)).setText("Hidden");
        ((EditText) add.findViewById(R.id.edit_passwd)).setText("hidden-pwd");
        add.findViewById(R.id.connect_option).performClick();
        assertTrue(add.isFinishing());
        // Feeds the add screen's result back to MainActivity by hand, so its result handling saves
        // and enables the network.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        WifiConfiguration config = TestWifi.saved("Hidden");
        assertNotNull(config);
        assertEquals("\"hidden-pwd\"", config.preSharedKey);
        assertTrue(shadowOf(TestWifi.manager()).isNetworkEnabled(config.networkId));
        // A hidden network has no scanned BSSID; it is connected with an empty one, so the
        // password is stored under the empty key.
        TestWifi.connect("Hidden", "", config.networkId);
        assertEquals("hidden-pwd", WifiPwdStore.getPwd("", 2, false));
    }

    @Test
    public void theConnectedNetworkOpensAsAQrCodeWithTheKeptPassword() {
        // Only a shared password exists for Cafe, and the QR intent must carry it.
        WifiPwdStore.savePwd("aa:bb:cc:00:00:09", 2, "cafe-shared", true);
        TestWifi.connect("Cafe", "aa:bb:cc:00:00:09", 7);
        main.findViewById(R.id.connect_qrcode).performClick();
        Intent qr = shadowOf(main).getNextStartedActivity();
        assertEquals(QrcodeImageActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("Cafe", qr.getStringExtra("ssid"));
        assertEquals("cafe-shared", qr.getStringExtra("pwd"));
        // The security extra holds the same code the password store uses for Cafe.
        assertEquals(2, qr.getIntExtra("security", 0));
    }
}
