package com.brivanix.wificlient.util;

import android.content.res.Resources;

import com.brivanix.wificlient.LocationStore;
import com.brivanix.wificlient.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Display names of well-known SSIDs, from the table res/raw/ssid_filter ("ssid=display name" a
 * line).
 */
public final class SsidFilter {

    public static final class SSIDFilterInfo {
        public final String displayName;

        SSIDFilterInfo(String displayName) {
            this.displayName = displayName;
        }
    }

    private static Map<String, SSIDFilterInfo> table;

    /** The entry for this SSID, or null. */
    public static synchronized SSIDFilterInfo find(String ssid) {
        if (table == null) {
            table = load(LocationStore.getContext().getResources());
        }
        return ssid == null ? null : table.get(ssid);
    }

    private static Map<String, SSIDFilterInfo> load(Resources res) {
        Map<String, SSIDFilterInfo> map = new HashMap<String, SSIDFilterInfo>();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    res.openRawResource(R.raw.ssid_filter), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq > 0) {
                    map.put(line.substring(0, eq).trim(), new SSIDFilterInfo(line.substring(eq + 1).trim()));
                }
            }
            in.close();
        } catch (IOException e) {
            Logger.logError("wf", "ssid filter: " + e);
        }
        return map;
    }
}
