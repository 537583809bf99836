/*
 * Wraps an event code, the current time in milliseconds and an optional payload into one JSON
 * body. It then queues that body for the events endpoint under the Wi-Fi network type.
 */
package com.brivanix.wificlient.util;

import android.net.ConnectivityManager;

import com.server.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器数据上报
 *
 */
public final class EventReporter {

    /**
     * 服务器数据上报
     * 
     * @param action 上报数据类型
     * @param data 上报数据
     */
    public static void reportEvent(int action, JSONObject data) {
        JSONObject body = new JSONObject();
        try {
            body.put("a", action);
            body.put("ts", System.currentTimeMillis());
            // A null payload simply leaves out the m key.
            if (data != null) {
                body.put("m", data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestManager.getInstance().enqueueJob(ConnectivityManager.TYPE_WIFI, "/v1/events", body.toString());
    }//reportEvent(int action, JSONObject data)

}
