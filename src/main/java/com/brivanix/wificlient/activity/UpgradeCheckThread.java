package com.brivanix.wificlient.activity;

/**
 * Checks for a version rise off the main thread.
 */
final class UpgradeCheckThread extends Thread {
    final CoverActivity activity;

    UpgradeCheckThread(CoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.checkUpgradeEvent();
    }
}
