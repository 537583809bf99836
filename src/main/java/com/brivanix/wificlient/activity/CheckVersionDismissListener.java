/*
 * Shows the outcome of a version check once its progress dialog closes. The outcome is read from
 * CheckVersionTask's static lastResult and lastInfo, not from the dialog, and it selects between
 * an update dialog whose download button opens the new version's url, a "latest" toast, and a
 * failure toast. Afterwards the tips view is shown or hidden from NetworkMonitor.
 */
package com.brivanix.wificlient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.brivanix.wificlient.R;
import com.brivanix.wificlient.update.CheckVersionTask;
import com.brivanix.wificlient.update.UpdateInfo;
import com.brivanix.wificlient.util.NetworkMonitor;
import com.brivanix.wificlient.util.ToastUtil;

/**
 * Shows the outcome of a version check once its progress dialog is gone: a newer version's
 * description with a button opening its url, "latest version", or a failure; then the tips mark.
 */
public class CheckVersionDismissListener implements DialogInterface.OnDismissListener {
    private final Activity activity;

    public CheckVersionDismissListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Nothing is shown over an activity that is already finishing, not even the tips update.
        if (activity.isFinishing()) {
            return;
        }
        // The info is captured as final so that the download button's listener can read its url
        // later.
        final UpdateInfo info = CheckVersionTask.lastInfo;
        switch (CheckVersionTask.lastResult) {
        case CheckVersionTask.RESULT_NEW_VERSION:
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.update_new_version, info.versionName))
                    .setMessage(info.description)
                    .setPositiveButton(R.string.update_download, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.url)));
                        }
                    })
                    .setNegativeButton(R.string.update_later, null)
                    .show();
            break;
        case CheckVersionTask.RESULT_LATEST:
            ToastUtil.show(activity, R.string.update_latest);
            break;
        // Every result other than the two above, failures included, falls here.
        default:
            ToastUtil.show(activity, R.string.update_failed);
            break;
        }
        // The tips view is refreshed after every outcome, so the activity's layout must contain
        // R.id.tips.
        activity.findViewById(R.id.tips).setVisibility(
                NetworkMonitor.getInstance().hasTips() ? View.VISIBLE : View.GONE);
    }
}
