/*
 * Robolectric tests of event reporting: EventReporter.reportEvent queues a job, RequestManager
 * sends it to TestServer, and JobStore.getAll shows what is still queued. The tests wait with real
 * sleeps rather than calls that return when the send is done. A server left stopped makes the send
 * fail. A failed job keeps a retry count and a time, and flushJobs sends it only once its wait has
 * passed.
 */
package com.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.brivanix.wificlient.TestServer;
import com.brivanix.wificlient.util.EventReporter;
import com.server.db.JobStore;
import com.server.job.Job;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Event reports are queued in SQLite, sent to the backend, retried and flushed. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    private TestServer server;

    @After
    public void stopServer() throws InterruptedException {
        // Not every test creates a server, hence the null check.
        if (server != null) server.stop();
    }

    /**
     * Sleeps first so that queued jobs have had time to be sent or to fail.
     */
    private static List<Job> jobsAfter(long millis) throws InterruptedException {
        Thread.sleep(millis);
        return JobStore.getAll();
    }

    @Test
    public void anEventReachesTheBackend() throws Exception {
        server = new TestServer().start();
        TestServer.setWifiConnected(true);
        EventReporter.reportEvent(3, new JSONObject().put("k", "v"));
        // The backend answers over HTTPS only.
        String line = server.await("event ");
        assertTrue(line, line.contains("\"a\":3") && line.contains("\"m\":{\"k\":\"v\"}"));
        // Once the job is sent, it is removed from the store.
        assertTrue(jobsAfter(300).isEmpty());
    }

    @Test
    public void aJobThatFailsStaysWithARetryAndALaterFlushSendsIt() throws Exception {
        // Created without start(), so the first send fails.
        server = new TestServer();
        TestServer.setWifiConnected(true);
        EventReporter.reportEvent(5, null);
        List<Job> jobs = jobsAfter(1500);
        // After the failed attempt the job stays, with retryCount 1 and a time set.
        assertEquals(1, jobs.size());
        assertEquals(1, jobs.get(0).retryCount);
        assertTrue(jobs.get(0).time > 0);

        server.start();
        // A failed job waits 10 s before it is tried again.
        RequestManager.getInstance().flushJobs();
        // This first flush comes within 10 s of the failure, so the job stays in the store.
        assertEquals(1, jobsAfter(500).size());
        Thread.sleep(10000);
        // The 10 s have passed, so this flush sends the job and removes it.
        RequestManager.getInstance().flushJobs();
        assertTrue(server.await("event ").contains("\"a\":5"));
        assertTrue(jobsAfter(300).isEmpty());
    }

    @Test
    public void aDeviceWithNeitherPhoneIdNorMacIsNamedByModelAndSerial() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setMacAddress(null);
        shadowOf(wifi).setConnectionInfo(info);
        // init is run again after the MAC is cleared, so the device id is worked out anew and
        // falls back to KY plus model and serial.
        RequestManager.init(RuntimeEnvironment.getApplication(), RequestManager.getInstance().getConfig());
        assertEquals("KY" + Build.MODEL + Build.SERIAL, RequestManager.getInstance().getDeviceId());
    }

    @Test
    public void aJobIsDroppedOnceItsRetriesAreSpent() throws Exception {
        server = new TestServer();
        TestServer.setWifiConnected(true);
        EventReporter.reportEvent(5, null);
        Job job = jobsAfter(1500).get(0);
        // With retryCount already 1 after the failed send, one more markFailed removes the job
        // from the store.
        JobStore.markFailed(job);
        assertTrue(JobStore.getAll().isEmpty());
    }
}
