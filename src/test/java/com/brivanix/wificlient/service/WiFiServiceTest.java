/*
 * Robolectric tests of WiFiService: each test starts TestServer or leaves it off, changes the WiFi
 * state through TestWifi.connect, then reads the result codes the service broadcasts, its bound
 * IWiFiService and its notifications. setUp resets TestWifi's monitor and installs a launcher as
 * the top task before creating the service. tearDown destroys the service and stops the server.
 * Results are awaited by polling, and each poll also advances Robolectric's main looper clock, so
 * delayed work in the service gets to run.
 */
package com.brivanix.wificlient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.brivanix.wificlient.TestServer;
import com.brivanix.wificlient.TestWifi;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** On a WiFi connect the service checks the internet and tells the result. */
@RunWith(RobolectricTestRunner.class)
public class WiFiServiceTest {
    /**
     * Every result broadcast must carry this BSSID, and results() asserts it on each one.
     */
    private static final String BSSID = "aa:bb:cc:00:00:05";
    private final Application app = RuntimeEnvironment.getApplication();
    private TestServer server;
    private ServiceController<WiFiService> service;

    @Before
    public void setUp() throws Exception {
        // Created but not started; each test decides whether and when it runs.
        server = new TestServer();
        TestWifi.resetMonitor();
        // Robolectric lists no running tasks unless some are set, so one task with a launcher
        // activity on top is installed before the service is created.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName("com.example.launcher", "Home");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
        // The service is created after this -1 state is set, and the tests then move it to 3.
        TestWifi.connect("Home", BSSID, -1);
        // Only create() runs; onStartCommand runs only where a test calls startCommand.
        service = Robolectric.buildService(WiFiService.class).create();
    }

    @After
    public void tearDown() throws InterruptedException {
        service.destroy();
        server.stop();
    }

    /** The result codes broadcast so far, once there are count of them (waiting up to 20 s). */
    private List<Integer> results(int count) throws InterruptedException {
        // Up to 200 rounds of 100 ms, so about 20 s at most. It returns early once count codes are
        // seen, and on timeout returns what it has, so a caller's check fails instead of hanging.
        List<Integer> codes = new ArrayList<Integer>();
        for (int i = 0; i < 200 && codes.size() < count; i++) {
            Thread.sleep(100);
            // Also moves the clock that the service's delayed messages wait for.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Rebuilt from all broadcasts each round, because getBroadcastIntents keeps every
            // broadcast sent so far; results(2) therefore repeats the first code.
            codes.clear();
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if ("com.brivanix.wificlient.service.WiFiService.result".equals(intent.getAction())) {
                    assertEquals(BSSID, intent.getStringExtra("bssid"));
                    // A missing extra reads as 0, which no test expects.
                    codes.add(intent.getIntExtra("resultcode", 0));
                }
            }
        }
        return codes;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aConnectivityChangeStartsTheService() {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Robolectric holds this broadcast back from manifest receivers, as Android 7 does.
        assertTrue(shadowOf(app).hasReceiverForIntent(change));
        new ConnectivityChangeReceiver().onReceive(app, change);
        assertEquals("com.brivanix.wificlient.service.WiFiService.main", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void aConnectionWithInternetIsToldAndNotifiedUntilItDisconnects() throws Exception {
        server.start();
        TestWifi.connect("Home", BSSID, 3);
        // The server is up before the WiFi goes to 3, so exactly one broadcast is expected, with
        // code 1.
        assertEquals(Collections.singletonList(1), results(1));
        assertEquals(1, shadowOf(notifications()).size());
        // The bound interface must report the same code as the broadcast.
        assertEquals(1, IWiFiService.Stub.asInterface(service.get().onBind(new Intent())).getResultCode());

        // After the change back to -1, the notification with id 2211 and the code are checked at
        // once, without polling through results().
        TestWifi.connect("Home", BSSID, -1);
        assertNull(shadowOf(notifications()).getNotification(2211));
        assertEquals(-1, IWiFiService.Stub.asInterface(service.get().onBind(new Intent())).getResultCode());
    }

    @Test
    public void aPortalIsToldAndItsPollingSeesTheLogin() throws Exception {
        server.start("--portal");
        TestWifi.connect("Home", BSSID, 3);
        assertEquals(Collections.singletonList(2), results(1));
        // startCommand hands this intent to onStartCommand of the service already created in
        // setUp.
        service.withIntent(new Intent("com.brivanix.wificlient.service.WiFiService.protal")
                .putExtra("protalaction", 1)).startCommand(0, 1);
        // After this post to the server's portal login URL, the second broadcast is expected to
        // carry code 1.
        server.post("http://203.0.113.1/portal/login", "");
        assertEquals(2, results(2).size());
        // Calling results(2) again returns at once, because both broadcasts are already recorded.
        assertEquals(Integer.valueOf(1), results(2).get(1));
    }

    @Test
    public void noAnswerFailsAfterTheTimeoutAndACheckRetries() throws Exception {
        // The server has not been started, so the first result is expected to be 3.
        TestWifi.connect("Home", BSSID, 3);
        assertEquals(Collections.singletonList(3), results(1));
        server.start();
        // With the server now running, the check action is expected to produce a second broadcast
        // with code 1.
        service.withIntent(new Intent("com.brivanix.wificlient.service.WiFiService.check")).startCommand(0, 1);
        assertEquals(Integer.valueOf(1), results(2).get(1));
    }
}
