/*
 * Tracks whether the device is on a Wi-Fi network and tells registered listeners when it joins or
 * leaves one. A single instance is created on the first getInstance call. It registers itself with
 * the application context for network-state, connectivity and supplicant broadcasts, and records
 * the current connection without notifying anyone. onReceive then updates connected, bssid, ssid
 * and networkId under the lock. It calls onStart or onStop on each listener while still holding
 * the lock, so adding or removing a listener waits until a notification round finishes.
 */
package com.brivanix.wificlient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.brivanix.wificlient.util.Logger;
import com.brivanix.wificlient.util.StringUtil;

import java.util.Vector;

public class WiFiMonitor extends BroadcastReceiver {
	private boolean connected = false;
	/**
	 * A value of -1 means no recorded network. A connect event is acted on only when the new id
	 * differs, so repeated broadcasts for the same network notify once.
	 */
	private int networkId = -1;
	private String bssid = null;
	private String ssid = null;
	/**
	 * Guards the listener list and the connection-field updates; the getters read without it.
	 */
	private Object lock = new Object();
	private Context context = null;
	private WifiManager wifiManager = null;
	private ConnectivityManager connectivityManager = null;
	private Vector<ConnectStateListener> listeners = new Vector<ConnectStateListener>();
	

	/**
	 * 添加一个连接状态的监听者
	 */
	public boolean addListener(ConnectStateListener listener) {
		synchronized (lock) {
			// Duplicates are refused with false, so each listener is called once per event.
			if (listeners.contains(listener))
				return false;
			return listeners.add (listener);
		}
	}
	
	/**
	 * 移除一个连接状态的监听者
	 */
	public boolean removeListener(ConnectStateListener listener) {
		synchronized (lock) {
			if (listeners.contains(listener))
				return listeners.remove(listener);
			return false;
		}
	}
	
	/**
	 * private cause singleton
	 * @param context
	 */
	private WiFiMonitor(Context context) {
		// The application context is kept because the singleton outlives any single caller and
		// holds the receiver registration.
		this.context = context.getApplicationContext();
		wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static WiFiMonitor instance = null;

	/**
	 * Returns the singleton, registering it for WiFi events on first use.
	 */
	public synchronized static WiFiMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new WiFiMonitor(context);
			// 注册监听WIFI事件，网络状态改变，wifi连接
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			instance.context.registerReceiver(instance, filter);
			// Initial state is taken from the current connection only when the supplicant has
			// finished association; listeners are not called for it.
			NetworkInfo networkInfo = instance.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (networkInfo.isConnected()) {
				WifiInfo wifiInfo = instance.wifiManager.getConnectionInfo();
				if (SupplicantState.COMPLETED == wifiInfo.getSupplicantState()) {
					instance.connected = true;
					instance.bssid = StringUtil.normalize(wifiInfo.getBSSID());
					instance.ssid = StringUtil.normalize(wifiInfo.getSSID());
					instance.networkId = wifiInfo.getNetworkId();
				}
			}
		}
		return instance;
	}

	public final boolean isConnected() {
		return connected;
	}

	public final String getBssid() {
		return bssid;
	}

	public final String getSsid() {
		return ssid;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		Logger.logInfo("wf","WiFiMonitor onReceive:" + action + "\n" + networkInfo);
		if (networkInfo.isConnected()) {
			WifiInfo info = wifiManager.getConnectionInfo();
			// Incomplete connection info is ignored, and a later broadcast with full info can
			// still take the connect path.
			if (info == null || info.getSSID() == null || info.getBSSID() == null) return;

			// Skips when association is not complete, when the network id equals the recorded one
			// (already reported), or when the configured-network list is unavailable.
			if (SupplicantState.COMPLETED != info.getSupplicantState() || networkId == info.getNetworkId() || wifiManager.getConfiguredNetworks() == null) {
				return;
			}
			
			Logger.logInfo("wf", "WiFiMonitor:Connected");
			
			synchronized (lock) {
				connected = true;
				bssid = StringUtil.normalize(info.getBSSID());
				ssid = StringUtil.normalize(info.getSSID());
				networkId = info.getNetworkId();
				
				// 通知所有监听者
				for (ConnectStateListener l : listeners) {
					l.onStart();
				}
			}
		} else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED
			&& networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
			// Acts only when both coarse and detailed states are DISCONNECTED and a connection had
			// been recorded, so repeated disconnect broadcasts notify once.
			if (connected) {
				Logger.logInfo("wf", "WiFiMonitor:DisConnected");
				synchronized (lock) {
					connected = false;
					// Resetting the id lets a later reconnect to the same network be reported
					// again.
					networkId = -1;

					// 通知所有的监听者
					for (ConnectStateListener l : listeners) {
						l.onStop();
					}
					// Cleared after onStop, so listeners still see the network that was lost.
					bssid = null;
					ssid = null;
				}
			}
		} 
	}
}
