/*
 * Handles a failed WiFi password for the static WiFiListFragment.ap. It hides the connecting view
 * and reports the password to WifiPwdStore. When that network matches the one being authenticated
 * by SSID or BSSID, it forgets the saved configuration and local password. It then either retries
 * a pending share or asks for a new password, and with a null ap it does nothing more.
 */
package com.brivanix.wificlient.fragment;

import android.net.wifi.WifiConfiguration;
import android.os.Message;
import android.widget.EditText;

import com.brivanix.wificlient.R;
import com.brivanix.wificlient.util.Logger;
import com.brivanix.wificlient.util.ToastUtil;
import com.brivanix.wificlient.util.UserConfig;
import com.brivanix.wificlient.provider.WifiPwdStore;
import com.brivanix.wificlient.widget.PasswordDialog;

final class PasswordErrorTask implements Runnable {
	final WiFiListFragment fragment;

	PasswordErrorTask(WiFiListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		// Pending timeout messages are dropped before the wrong password is handled.
		fragment.handler.removeMessages(WiFiListFragment.MSG_CONNECT_TIMEOUT);
		fragment.mConnectView.hideConnectedView();
		if (WiFiListFragment.ap != null) {
			// This result decides the disconnect here and is passed on to the password dialog.
			boolean isCrack = WifiPwdStore.reportWrongCrackPwd(WiFiListFragment.ap);
			// 清除当前错误连接
			if (isCrack) {
				fragment.mWifiAdmin.disconnect();
			}
			// The saved configuration is looked up by SSID, BSSID and the current user id; without
			// one, nothing is removed.
			WifiConfiguration config = fragment.mWiFiUtil.findConfiguration(WiFiListFragment.ap.getSsid(),
					WiFiListFragment.ap.getBssid(), UserConfig.getInstance().getUserId());
			if (config != null) {
				// A match on either SSID or BSSID is enough. The network is removed from
				// WifiManager and from the helper's saved list, and its stored password is
				// deleted, before the disconnect.
				if (WiFiListFragment.ap.getSsid().equals(fragment.authSSID)
						|| WiFiListFragment.ap.getBssid().equals(fragment.authBSSID)) {
					fragment.mWifiAdmin.getWifiManager().removeNetwork(config.networkId);
					fragment.mWiFiUtil.removeSavedNetwork(WiFiListFragment.ap.getSsid());
					if (WifiPwdStore.hasLocalPwd(WiFiListFragment.ap.getBssid(),
							WiFiListFragment.ap.getSecurity())) {
						WifiPwdStore.deleteLocalPwd(
								WiFiListFragment.ap.getBssid(),
								WiFiListFragment.ap.getSecurity());
					}
					fragment.mWifiAdmin.disconnect();
				}
			}
			// A failed share for the same network retries the share, clears sharingAp and returns
			// before any password dialog.
			if (fragment.mConnectView.sharingAp != null
					&& (fragment.mConnectView.sharingAp.getSsid().equals(fragment.authSSID) || fragment.mConnectView.sharingAp
							.getBssid().equals(fragment.authBSSID))) {
				ToastUtil.showToast(fragment.getActivity(), R.string.share_fail_msg);
				fragment.mConnectView.sharePwd(fragment.mConnectView.sharingAp);
				fragment.mConnectView.sharingAp = null;
				return;
			}
			// The dialog opens only when neither isShareShowing nor another PasswordDialog is showing.
			// Its EditText is sent with MSG_SHOW_KEYBOARD after 100 ms.
			if (!fragment.mConnectView.isShareShowing
					&& !PasswordDialog.isShowing) {
				// The same SSID-or-BSSID match as above, so a failure for another network opens no
				// dialog.
				if (WiFiListFragment.ap.getSsid().equals(fragment.authSSID) ||
						WiFiListFragment.ap.getBssid().equals(fragment.authBSSID)) {
					fragment.mConnectView.sharingAp = null;
					EditText editText = PasswordDialog.show(
							fragment.getActivity(), WiFiListFragment.ap,
							fragment, fragment, true,
							isCrack);
					Logger.logError("wf", "-------------密码错误-----------");
					Message msg = new Message();
					msg.what = WiFiListFragment.MSG_SHOW_KEYBOARD;
					msg.obj = editText;
					fragment.handler.sendMessageDelayed(msg, 100);
					ToastUtil.showToast(fragment.getActivity(), R.string.wifi_confirm_fail);
				}
			}
		}
	}
}
