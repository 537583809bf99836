/*
 * Drives the launcher cover through Robolectric and checks which screen it leads to and which
 * upgrade job it files. startCover builds the cover and advances the main looper 1.5 s so its
 * delayed hand-off runs. It then builds the started screen too and prints both screens' visible
 * texts via describe. The routing test needs the guide key unset at first, then stores the current
 * version code under it so a second cover goes to the main screen. The upgrade test resets the
 * last stored version, calls checkUpgradeEvent twice and polls JobStore for what was queued.
 */
package com.brivanix.wificlient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivanix.wificlient.util.AppVersion;
import com.brivanix.wificlient.util.NetworkMonitor;
import com.server.db.JobStore;
import com.server.job.Job;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher's cover, then the guide on a version's first run, else the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CoverActivityTest {

    /** The texts a screen shows, for the start command's output. */
    static String describe(Activity activity) {
        // Starts with the activity's simple class name and appends each visible, non-empty text in
        // depth-first view order, e.g. "MainActivity: [A] [B]" for two shown labels A and B.
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName() + ":");
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE returns before its children are visited, so texts inside
        // hidden or gone containers never print.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        // Recurses into children in index order, which fixes the order the texts appear in the
        // output.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private Intent startCover() {
        CoverActivity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
        System.out.println(describe(cover));
        // The cover's hand-off only runs once the looper clock has passed its delay; 1500 ms must
        // cover it, or isFinishing fails and getNextStartedActivity returns null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(cover.isFinishing());
        Intent next = shadowOf(cover).getNextStartedActivity();
        // Builds the intent's target so that screen's setup also runs; a crash there fails this
        // test as well.
        Activity shown = Robolectric.buildActivity(classOf(next), next).setup().get();
        System.out.println(describe(shown));
        return next;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // A class name that cannot be loaded becomes an AssertionError, so callers get a test
            // failure rather than a checked exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void coverLeadsToTheGuideOnAVersionsFirstRunElseToTheMainScreen() {
        assertEquals(GuideActivity.class.getName(), startCover().getComponent().getClassName());
        // Storing the current version code under the guide key marks this version's guide as seen,
        // so the next cover skips it.
        NetworkMonitor.getInstance().putInt("dm_pref_display_guide",
                AppVersion.getVersionCode(org.robolectric.RuntimeEnvironment.getApplication()));
        assertEquals(MainActivity.class.getName(), startCover().getComponent().getClassName());
    }

    @Test
    public void aVersionRiseReportsTheUpgradeEventOnce() throws Exception {
        NetworkMonitor.getInstance().putInt("pref_last_ver", 0);
        // The activity is only constructed, not set up, so checkUpgradeEvent runs without the
        // cover's lifecycle and its timed hand-off.
        CoverActivity cover = Robolectric.buildActivity(CoverActivity.class).get();
        // A second call with no version change in between; the single job asserted below shows it
        // queues nothing more.
        cover.checkUpgradeEvent();
        cover.checkUpgradeEvent();
        List<Job> jobs = waitForJobs(1);
        assertEquals(1, jobs.size());
        assertTrue(jobs.get(0).body, jobs.get(0).body.contains("\"a\":2"));
    }

    static List<Job> waitForJobs(int count) throws InterruptedException {
        List<Job> jobs = JobStore.getAll();
        // Polls up to 50 times at 100 ms (about 5 s) until count jobs exist. It then waits 300 ms
        // more, so a late extra job would still be counted by the final read.
        for (int i = 0; i < 50 && jobs.size() < count; i++) {
            Thread.sleep(100);
            jobs = JobStore.getAll();
        }
        Thread.sleep(300);
        return JobStore.getAll();
    }
}
