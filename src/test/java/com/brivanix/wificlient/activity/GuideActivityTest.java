/*
 * Starts the guide, moves its pager to the last page and taps its button. It checks the dot
 * indicators, the stored guide flag and the hand-off to the main screen.
 */
package com.brivanix.wificlient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.brivanix.wificlient.R;
import com.brivanix.wificlient.util.AppVersion;
import com.brivanix.wificlient.util.NetworkMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Four pages with dots; the last page's button saves the flag and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    private static int dot(LinearLayout dots, int i) {
        // A dot's state is told apart by the drawable resource id its background was created from,
        // read through the Robolectric shadow.
        return shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
    }

    @Test
    public void dotsFollowThePagesAndTheLastButtonOpensTheMainScreen() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        LinearLayout dots = (LinearLayout) guide.findViewById(R.id.gallery_point_linear);
        assertEquals(4, dots.getChildCount());
        // Page 0 is current at start. After setCurrentItem(3), the fourth page, dot 0 turns to the
        // others drawable and dot 3 to current.
        assertEquals(R.drawable.zapya_welcome_dot_current, dot(dots, 0));

        ((ViewPager) guide.findViewById(R.id.pager)).setCurrentItem(3);
        assertEquals(R.drawable.zapya_welcome_dot_others, dot(dots, 0));
        assertEquals(R.drawable.zapya_welcome_dot_current, dot(dots, 3));

        guide.findViewById(R.id.go).performClick();
        // The button stores the version code under the same key the cover test writes, so a later
        // cover goes straight to the main screen.
        assertEquals(AppVersion.getVersionCode(guide),
                NetworkMonitor.getInstance().getInt("dm_pref_display_guide", 0));
        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
