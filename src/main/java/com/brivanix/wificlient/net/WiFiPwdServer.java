package com.brivanix.wificlient.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;

import com.brivanix.wificlient.LocationStore;
import com.brivanix.wificlient.R;
import com.brivanix.wificlient.bean.AccessPoint;
import com.server.RequestManager;

import org.android.volley.Request;
import org.android.volley.toolbox.r;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend's shared passwords, through RequestManager. Answers come to the handler: message
 * MSG_NEARBY with arg1 -1 and the error text, 0 for none, else the count and the list of
 * AccessPoints; message MSG_PASSWORD with arg1 -1 on an error, 0 for none, 1 and the password.
 */
public final class WiFiPwdServer {
    public static final int MSG_NEARBY = 78;
    public static final int MSG_PASSWORD = 79;

    static final String PATH_SHARE = "/v1/share";
    static final String PATH_PASSWORD = "/v1/pwd";
    static final String PATH_WRONG = "/v1/wrong";
    static final String PATH_NEARBY = "/v1/nearby";

    private static final Object NEARBY_TAG = new Object();

    private final Context context;
    private final Handler handler;

    public WiFiPwdServer(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** Asks for the shares near this point, within radius metres (null: the backend's default). */
    public void getNearbyWiFiInfo(double latitude, double longitude, Integer radius) {
        Uri.Builder url = Uri.parse(PATH_NEARBY).buildUpon()
                .appendQueryParameter("lat", String.valueOf(latitude))
                .appendQueryParameter("lng", String.valueOf(longitude));
        if (radius != null) {
            url.appendQueryParameter("r", String.valueOf(radius));
        }
        r request = new r(url.build().toString(), new Request.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    List<AccessPoint> aps = parseNearby(new JSONArray(response));
                    handler.obtainMessage(MSG_NEARBY, aps.size(), 0, aps).sendToTarget();
                } catch (JSONException e) {
                    sendError(MSG_NEARBY);
                }
            }
        }, new Request.ErrorListener() {
            @Override
            public void onError(Exception error) {
                sendError(MSG_NEARBY);
            }
        });
        request.setTag(NEARBY_TAG);
        RequestManager.getInstance().add(request);
    }

    /** Cancels the nearby requests not yet answered. */
    public static void cancelNearbyWiFiInfo() {
        RequestManager.getInstance().cancel(NEARBY_TAG);
    }

    private void sendError(int what) {
        handler.obtainMessage(what, -1, 0, context.getString(R.string.error_msg_server)).sendToTarget();
    }

    static List<AccessPoint> parseNearby(JSONArray shares) throws JSONException {
        List<AccessPoint> aps = new ArrayList<AccessPoint>();
        for (int i = 0; i < shares.length(); i++) {
            JSONObject share = shares.getJSONObject(i);
            AccessPoint ap = new AccessPoint();
            ap.setSsid(share.getString("ssid"));
            ap.setBssid(share.optString("bssid"));
            ap.setSecurity(share.optInt("security"));
            ap.setSecured(ap.getSecurity() != 0);
            ap.setLatitude(share.getDouble("latitude"));
            ap.setLongitude(share.getDouble("longitude"));
            ap.setState(share.optInt("state"));
            ap.setOwner(share.optString("owner"));
            ap.setAddress(share.optString("address"));
            ap.setType(share.optString("type"));
            ap.setTitle(share.optString("title", ap.getSsid()));
            aps.add(ap);
        }
        return aps;
    }

    /** Asks for the shared password of this network. */
    public void queryPwd(AccessPoint ap) {
        String url = Uri.parse(PATH_PASSWORD).buildUpon()
                .appendQueryParameter("bssid", ap.getBssid()).build().toString();
        RequestManager.getInstance().add(new r(url, new Request.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String password = new JSONObject(response).optString("password", "");
                    if (password.length() == 0) {
                        handler.obtainMessage(MSG_PASSWORD, 0, 0).sendToTarget();
                    } else {
                        handler.obtainMessage(MSG_PASSWORD, 1, 0, password).sendToTarget();
                    }
                } catch (JSONException e) {
                    sendError(MSG_PASSWORD);
                }
            }
        }, new Request.ErrorListener() {
            @Override
            public void onError(Exception error) {
                sendError(MSG_PASSWORD);
            }
        }));
    }

    /** Shares this network's password with the last location fix; sent over WiFi. */
    public static void sharePwd(AccessPoint ap, String password) {
        JSONObject body = describe(ap, password);
        try {
            body.put("latitude", LocationStore.mcLatitude);
            body.put("longitude", LocationStore.mcLongitude);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        RequestManager.getInstance().enqueueJob(ConnectivityManager.TYPE_WIFI, PATH_SHARE, body.toString());
    }

    /** Reports a shared password that failed to connect; sent over any network. */
    public static void reportWrongPwd(AccessPoint ap, String password) {
        RequestManager.getInstance().enqueueJob(-1, PATH_WRONG, describe(ap, password).toString());
    }

    private static JSONObject describe(AccessPoint ap, String password) {
        JSONObject body = new JSONObject();
        try {
            body.put("ssid", ap.getSsid());
            body.put("bssid", ap.getBssid());
            body.put("security", ap.getSecurity());
            body.put("password", password);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return body;
    }
}
