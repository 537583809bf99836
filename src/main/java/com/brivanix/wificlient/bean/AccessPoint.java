/*
 * Carries one network between screens and threads as a plain serializable bean: the scan list
 * fills it from a ScanResult, the QR scanner builds one from decoded text, and the map reads
 * positions and states from the server's list. Instances travel in Intent extras under "ap", which
 * is why the class is Serializable.
 */
package com.brivanix.wificlient.bean;

import java.io.Serializable;

/**
 * One WiFi network: from a scan, added by hand, or a share near the user. security: 0 none,
 * 1 WEP, 2 WPA. state: 0 no usable password, 1 open, 2 a password is known (saved or shared).
 * networkId is -1 for a network that is not saved.
 */
public class AccessPoint implements Serializable {
    /**
     * A fixed id keeps instances passed in Intent extras readable by the receiving screen.
     */
    private static final long serialVersionUID = 1L;

    private String ssid;
    private String bssid;
    private String capabilities;
    /**
     * Set through UserConfig.getSecurityOf for scanned networks and from the QR type for scanned
     * codes.
     */
    private int security;
    /**
     * OverlayTask draws markers only for states 0, 1 and 2.
     */
    private int state;
    private int flags;
    /**
     * The raw scan level in dBm; the list keeps the strongest result per SSID and sorts by this
     * value, higher first.
     */
    private int rssi;
    private int logo;
    /**
     * Both this and signalLevel are derived from rssi by NetworkUtils and drawn by WifiSignalView.
     */
    private int signalStrength;
    private int quality;
    private String description;
    /**
     * Set true only for the network shown in the connected view, which is then left out of the
     * list.
     */
    private boolean connected;
    /**
     * Starts at -1, so an AccessPoint built by hand counts as not saved until a configuration id
     * is set.
     */
    private int networkId = -1;
    /**
     * For scanned networks this is the same value as security.
     */
    private int encryption;
    private int signalLevel;
    /**
     * Always set together with security, true exactly when security is not 0.
     */
    private boolean secured;
    /**
     * A zero latitude or longitude is treated as having no position by OverlayTask.
     */
    private double latitude;
    private double longitude;
    private String owner;
    private String address;
    private String title;
    private String type;

    public String getSsid() { return ssid; }
    public void setSsid(String ssid) { this.ssid = ssid; }
    public String getBssid() { return bssid; }
    public void setBssid(String bssid) { this.bssid = bssid; }
    public void setCapabilities(String capabilities) { this.capabilities = capabilities; }
    public int getSecurity() { return security; }
    public void setSecurity(int security) { this.security = security; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public void setFlags(int flags) { this.flags = flags; }
    public int getRssi() { return rssi; }
    public void setRssi(int rssi) { this.rssi = rssi; }
    public void setLogo(int logo) { this.logo = logo; }
    public int getSignalStrength() { return signalStrength; }
    public void setSignalStrength(int signalStrength) { this.signalStrength = signalStrength; }
    public void setQuality(int quality) { this.quality = quality; }
    public void setDescription(String description) { this.description = description; }
    public boolean isConnected() { return connected; }
    public void setConnected(boolean connected) { this.connected = connected; }
    public int getNetworkId() { return networkId; }
    public void setNetworkId(int networkId) { this.networkId = networkId; }
    public int getEncryption() { return encryption; }
    public void setEncryption(int encryption) { this.encryption = encryption; }
    public int getSignalLevel() { return signalLevel; }
    public void setSignalLevel(int signalLevel) { this.signalLevel = signalLevel; }
    public boolean isSecured() { return secured; }
    public void setSecured(boolean secured) { this.secured = secured; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
