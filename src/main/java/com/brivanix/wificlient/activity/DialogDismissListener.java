package com.brivanix.wificlient.activity;

/**
 * The settings screen's version check outcome: as on the about screen.
 */
public final class DialogDismissListener extends CheckVersionDismissListener {

    public DialogDismissListener(SettingActivity activity) {
        super(activity);
    }
}
