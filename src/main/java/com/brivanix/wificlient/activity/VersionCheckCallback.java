package com.brivanix.wificlient.activity;

import android.app.ProgressDialog;

/**
 * The settings screen's end of a version check: as on the about screen.
 */
public final class VersionCheckCallback extends CheckVersionCallback {

    public VersionCheckCallback(SettingActivity activity, ProgressDialog dialog) {
        super(activity, dialog);
    }
}
