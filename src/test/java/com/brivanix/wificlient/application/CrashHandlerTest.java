/*
 * Sends one RuntimeException through CrashHandler with a recording default handler installed. It
 * then checks the backend event, which exception was handed on, the trace length and the files in
 * external storage's log directory. The server runs, Wi-Fi reads as connected and storage as
 * mounted before the crash, so both the event and the files can be produced.
 */
package com.brivanix.wificlient.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.brivanix.wificlient.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** A crash is reported with the device frames, written to crash and logcat files and handed on. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void aCrashReportsItsTraceWithTheDeviceFramesAndHandsOn() throws Exception {
        TestServer server = new TestServer().start();
        TestServer.setWifiConnected(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final AtomicReference<Throwable> handedOn = new AtomicReference<Throwable>();
        // Installed before new CrashHandler(), so the handler the crash is passed on to records it
        // instead of ending the test run.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn.set(e);
            }
        });
        RuntimeException crash = new RuntimeException("boom");
        // Frame count before handling. Afterwards this same exception holds exactly three more,
        // e.g. 30 becomes 33.
        int frames = crash.getStackTrace().length;
        try {
            new CrashHandler().uncaughtException(Thread.currentThread(), crash);
            // Blocks until the server logs an "event " line, which must hold the crash message and
            // the device entries.
            String event = server.await("event ");
            assertTrue(event, event.contains("\"a\":4") && event.contains("boom")
                    && event.contains("Android.MODEL(") && event.contains("Android.FINGERPRINT("));
        } finally {
            server.stop();
        }
        assertSame(crash, handedOn.get());
        assertEquals(frames + 3, crash.getStackTrace().length);
        File[] logs = new File(Environment.getExternalStorageDirectory(), "log").listFiles();
        // Sorted by name, so the crash file comes before the logcat file, as "wifi_crash_" sorts
        // before "wifi_logcat_".
        Arrays.sort(logs);
        assertEquals(2, logs.length);
        assertTrue(logs[0].getName().startsWith("wifi_crash_"));
        // The logcat dump holds what the app logged before the crash (MyApplication's start).
        assertTrue(logs[1].getName().startsWith("wifi_logcat_"));
        assertTrue(new String(Files.readAllBytes(logs[1].toPath())).contains("MyApplication onCreate"));
    }
}
