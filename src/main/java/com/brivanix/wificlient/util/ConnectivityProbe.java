package com.brivanix.wificlient.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks a probe page whether the connected network reaches the internet.
 */
public final class ConnectivityProbe {
    public static final int OK = 1;
    public static final int PORTAL = 2;
    public static final int FAIL = 3;

    private static final int TIMEOUT_MS = 5000;

    /** OK for the "Success" page, PORTAL for any other HTTP answer, FAIL for an I/O failure. */
    public static int probe(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setUseCaches(false);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return PORTAL;
            }
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[1024];
            StringBuilder page = new StringBuilder();
            int n;
            while (page.length() < 4096 && (n = in.read(buffer)) != -1) {
                page.append(new String(buffer, 0, n, "UTF-8"));
            }
            in.close();
            return page.toString().contains("<TITLE>Success</TITLE>") ? OK : PORTAL;
        } catch (IOException e) {
            return FAIL;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Only OK and PORTAL settle a check. */
    public static boolean isConclusive(int result) {
        return result == OK || result == PORTAL;
    }
}
