package com.brivanix.wificlient.service;

/**
 * Told by WiFiMonitor when WiFi connects (onStart) and disconnects (onStop).
 */
public interface ConnectStateListener {
	void onStart();

	void onStop();
}
