package com.brivanix.wificlient.util;

import android.content.Context;

public final class AnalyticsUtil {

    public static void onEvent(Context context, String event) {
        com.umeng.analytics.b.a(context, event);
    }
}
