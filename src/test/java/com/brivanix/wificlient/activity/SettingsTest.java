/*
 * Exercises the settings, about, feedback and information screens against a TestServer and
 * Robolectric shadows. Results of background work are awaited with awaitOutcome, which ends at a
 * toast or a non-progress alert. writeUpdate rewrites the XML file the server was started with.
 * That lets one server answer first with a newer version code and then with the installed one.
 */
package com.brivanix.wificlient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brivanix.wificlient.R;
import com.brivanix.wificlient.TestServer;
import com.brivanix.wificlient.TestWifi;
import com.brivanix.wificlient.util.AppVersion;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, version check, debug log, feedback and the information screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Runs the main looper until a toast or an alert dialog other than the progress shows. */
    private static void awaitOutcome() throws InterruptedException {
        // Stops at a toast, an alert that is not a ProgressDialog, or after 200 rounds of 50 ms
        // (about 10 s). It never fails by itself, so a timeout shows up as the caller's assertion
        // failing.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null
                && (ShadowAlertDialog.getLatestAlertDialog() == null
                || ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); i++) {
            Thread.sleep(50);
            // Each round runs whatever the background work has posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theSwitchesKeepTheirValuesWhereTheNotificationReadsThem() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox notice = (CheckBox) settings.findViewById(R.id.notice_switch);
        // With nothing stored yet, the notification switch starts checked.
        assertTrue(notice.isChecked());
        notice.performClick();
        ((CheckBox) settings.findViewById(R.id.gprs_switch)).performClick();
        // Read with a default of true, so false proves the click wrote a value.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("setting_notice_switch", true));
        // A fresh activity must read both switches back from preferences: notice is now off, and
        // gprs, clicked once, now reads checked.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((CheckBox) settings.findViewById(R.id.notice_switch)).isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.gprs_switch)).isChecked());

        settings.findViewById(R.id.setting_feedback).performClick();
        assertEquals(ConversationActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    private static void writeUpdate(File file, int versionCode) throws Exception {
        // Writes a minimal update document with a fixed name, download URL and description; only
        // the version code varies between calls.
        Files.write(file.toPath(), ("<update><VERNAME>9.9</VERNAME><VERCODE>" + versionCode + "</VERCODE>"
                + "<URL>http://dl.example/app.apk</URL><DESC>Faster maps</DESC></update>").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void aNewerVersionOffersItsDownloadAndTheSameVersionIsTheLatest() throws Exception {
        File update = File.createTempFile("update", ".xml");
        int current = AppVersion.getVersionCode(RuntimeEnvironment.getApplication());
        // One above the installed code, so the check must offer an update.
        writeUpdate(update, current + 1);
        // The server is started with this file's path for update requests; the path stays fixed
        // while writeUpdate rewrites the content below.
        TestServer server = new TestServer().start("--update", update.getPath());
        try {
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            about.findViewById(R.id.text_check_version).performClick();
            awaitOutcome();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Faster maps", shadowOf(dialog).getMessage().toString());
            // The tips view shows while a newer version is known.
            assertEquals(View.VISIBLE, about.findViewById(R.id.tips).getVisibility());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The positive button starts an intent whose data is the download URL from the
            // document.
            Intent download = shadowOf(about).getNextStartedActivity();
            assertEquals("http://dl.example/app.apk", download.getDataString());

            // Now equal to the installed code, so the check must report the app as up to date.
            writeUpdate(update, current);
            // Clears the earlier update dialog, which would otherwise end awaitOutcome at once.
            ShadowAlertDialog.reset();
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            // Tips is visible before this check and must be gone after it finds no newer version.
            assertEquals(View.VISIBLE, settings.findViewById(R.id.tips).getVisibility());
            settings.findViewById(R.id.setting_check_version).performClick();
            awaitOutcome();
            assertEquals(settings.getString(R.string.update_latest), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, settings.findViewById(R.id.tips).getVisibility());
        } finally {
            server.stop();
            update.delete();
        }
    }

    @Test
    public void theDebugLogHoldsTheScan() throws Exception {
        // A single scan result whose BSSID must appear in the saved log.
        TestWifi.setScanResults(TestWifi.scan("LoggedNet", "aa:bb:cc:00:00:07", "[ESS]", -50));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.savelogs).performClick();
        awaitOutcome();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Logs are written under the app's files directory in wificlient/.debug; the first listed
        // file is read.
        File[] logs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wificlient/.debug").listFiles();
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        // The log must begin with the scan section and also hold the configuration, current
        // connection and log sections.
        assertTrue(log, log.startsWith("===Scan List===\n") && log.contains("BSSID: aa:bb:cc:00:00:07")
                && log.contains("===Wifi Conf===") && log.contains("===Current connected===") && log.contains("===Logs==="));
    }

    @Test
    public void feedbackReachesTheBackendUnlessEmpty() throws Exception {
        TestServer server = new TestServer().start();
        // Marks Wi-Fi as connected for the app before any send.
        TestServer.setWifiConnected(true);
        try {
            Activity feedback = Robolectric.buildActivity(ConversationActivity.class).setup().get();
            // An empty text only shows the empty-feedback toast and leaves the screen open.
            feedback.findViewById(R.id.feedback_send).performClick();
            assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
            assertFalse(feedback.isFinishing());
            ((EditText) feedback.findViewById(R.id.feedback_text)).setText("Great app");
            feedback.findViewById(R.id.feedback_send).performClick();
            // Waits for a server line starting with "feedback ", then requires exactly one, so a
            // double send fails.
            assertEquals("feedback Great app", server.await("feedback "));
            assertEquals(1, server.lines("feedback ").size());
            assertTrue(feedback.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theInformationScreensShowTheirText() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.text_user_protocol).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        // The captured intent is built into UserProtocolActivity itself, so any extras the about
        // screen set reach it.
        Activity protocol = Robolectric.buildActivity(UserProtocolActivity.class, intent).setup().get();
        assertEquals(protocol.getString(R.string.user_protocol_text), ((android.widget.TextView)
                protocol.findViewById(R.id.info_text)).getText().toString());
        // Tapping the title bar must finish the screen.
        protocol.findViewById(R.id.app_title).performClick();
        assertTrue(protocol.isFinishing());
    }
}
