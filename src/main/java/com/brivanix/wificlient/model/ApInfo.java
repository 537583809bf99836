/*
 * Plain holder for one access point's SSID, password and secured flag.
 */
package com.brivanix.wificlient.model;

public final class ApInfo {
    public String password;
    public boolean secured;
    public String ssid;
}
