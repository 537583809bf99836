package com.brivanix.wificlient.util;

public final class StringUtil {

    /** Drops the double quotes WifiInfo puts round an SSID; null stays null. */
    public static String normalize(String s) {
        if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }
}
