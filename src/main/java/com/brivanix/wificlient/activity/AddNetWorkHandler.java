package com.brivanix.wificlient.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1 closes the security dialog once a choice is made.
 */
final class AddNetWorkHandler extends Handler {
    final AddNetWorkActivity activity;

    AddNetWorkHandler(AddNetWorkActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1 && activity.dlg != null && activity.dlg.isShowing()) {
            activity.dlg.dismiss();
        }
    }
}
