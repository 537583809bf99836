package com.brivanix.wificlient.activity;

import android.content.Intent;

import com.brivanix.wificlient.util.AppVersion;
import com.brivanix.wificlient.util.NetworkMonitor;

/**
 * Leaves the cover: to the guide on the first run of a version, else to the main screen.
 */
final class JumpToMainRunnable implements Runnable {
    final CoverActivity activity;
    final Intent intent;

    JumpToMainRunnable(CoverActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        if (NetworkMonitor.getInstance().getInt("dm_pref_display_guide", 0)
                < AppVersion.getVersionCode(activity)) {
            intent.setClass(activity, GuideActivity.class);
        } else {
            intent.setClass(activity, MainActivity.class);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
