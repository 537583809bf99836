package com.brivanix.wificlient.update;

import android.content.Context;
import android.os.AsyncTask;

import com.brivanix.wificlient.util.AppVersion;
import com.brivanix.wificlient.util.Logger;
import com.brivanix.wificlient.util.NetworkMonitor;
import com.server.RequestManager;

import org.android.volley.toolbox.r;
import org.android.volley.toolbox.v;

import java.io.ByteArrayInputStream;

/**
 * Asks the backend for the update info, sets the tips value from it and hands the outcome to the
 * callback.
 */
public final class CheckVersionTask extends AsyncTask<Void, Void, Integer> {
    public static final int RESULT_FAILED = -1;
    public static final int RESULT_LATEST = 0;
    public static final int RESULT_NEW_VERSION = 1;

    static final String PATH_UPDATE = "/v1/update";

    public interface Callback {
        void onCheckDone(int result, UpdateInfo info);
    }

    /** The outcome of the last check, shown once its progress dialog is dismissed. */
    public static volatile int lastResult = RESULT_FAILED;
    public static volatile UpdateInfo lastInfo;

    private final Context context;
    private final Callback callback;
    private UpdateInfo info;

    /** manual: the user asked for the check (both callers do); it does not change the check. */
    public CheckVersionTask(Context context, boolean manual, Callback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            v<String> future = v.a();
            RequestManager.getInstance().add(
                    new r(PATH_UPDATE + "?vc=" + AppVersion.getVersionCode(context), future, future));
            info = new UpdateInfo(new ByteArrayInputStream(future.get().getBytes("UTF-8")));
        } catch (Exception e) {
            Logger.logError("wf", "check version failed: " + e);
            return RESULT_FAILED;
        }
        boolean newer = info.needsUpdate(context);
        NetworkMonitor.getInstance().setTips(newer);
        return newer ? RESULT_NEW_VERSION : RESULT_LATEST;
    }

    @Override
    protected void onPostExecute(Integer result) {
        lastResult = result;
        lastInfo = info;
        callback.onCheckDone(result, info);
    }
}
