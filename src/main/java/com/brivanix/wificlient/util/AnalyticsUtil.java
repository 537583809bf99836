package com.brivanix.wificlient.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public final class AnalyticsUtil {

    public static void onEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }
}
