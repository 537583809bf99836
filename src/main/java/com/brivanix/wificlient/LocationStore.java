package com.brivanix.wificlient;

import android.content.Context;

/**
 * Holds the application context for the no-argument singletons, and the last location fix.
 */
public final class LocationStore {
    /** The last fix, written by WiFiLocationListener; a password share sends it. */
    public static double mcLatitude = 0.0;
    public static double mcLongitude = 0.0;

    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static void release() {
        context = null;
    }

    public static Context getContext() {
        return context;
    }
}
