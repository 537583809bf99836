package com.brivanix.wificlient.activity;

import android.app.Activity;
import android.app.ProgressDialog;

import com.brivanix.wificlient.update.CheckVersionTask;
import com.brivanix.wificlient.update.UpdateInfo;

/**
 * Ends a version check by dismissing its progress dialog; the dialog's dismiss listener then shows
 * the outcome.
 */
public class CheckVersionCallback implements CheckVersionTask.Callback {
    private final Activity activity;
    private final ProgressDialog dialog;

    public CheckVersionCallback(Activity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onCheckDone(int result, UpdateInfo info) {
        if (!activity.isFinishing() && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
