package com.brivanix.wificlient.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brivanix.wificlient.LocationStore;

/**
 * The app's settings, kept in the default SharedPreferences (NotificationUtil reads the notice
 * switch there too).
 */
public final class NetworkMonitor {
    private static final String KEY_NOTICE = "setting_notice_switch";
    private static final String KEY_GPRS = "setting_gprs_switch";
    /** Set when a version check found a newer version. */
    private static final String KEY_TIPS = "setting_new_version_tips";

    private final SharedPreferences prefs;

    private NetworkMonitor(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** The settings of the context LocationStore holds. */
    public static NetworkMonitor getInstance() {
        return new NetworkMonitor(PreferenceManager.getDefaultSharedPreferences(LocationStore.getContext()));
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public void putSwitch(String key, boolean on) {
        prefs.edit().putBoolean(key, on).commit();
    }

    public boolean isNoticeOn() {
        return prefs.getBoolean(KEY_NOTICE, true);
    }

    public boolean isGprsOn() {
        return prefs.getBoolean(KEY_GPRS, false);
    }

    public void setTips(boolean newVersion) {
        prefs.edit().putBoolean(KEY_TIPS, newVersion).commit();
    }

    public boolean hasTips() {
        return prefs.getBoolean(KEY_TIPS, false);
    }

    public boolean shouldShowTips() {
        return hasTips();
    }
}
