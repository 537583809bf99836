package com.brivanix.wificlient.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brivanix.wificlient.R;
import com.brivanix.wificlient.activity.ApDetailActivity;
import com.brivanix.wificlient.activity.QrcodeImageActivity;
import com.brivanix.wificlient.bean.AccessPoint;
import com.brivanix.wificlient.net.WiFiPwdServer;
import com.brivanix.wificlient.provider.WifiPwdStore;
import com.brivanix.wificlient.util.NetworkUtils;
import com.brivanix.wificlient.util.ToastUtil;
import com.brivanix.wificlient.view.WifiSignalView;

/**
 * The connected network on top of the list: its details open on a tap, its password can be
 * shared, and it can be shown as a QR code. A share is verified by connecting with the password
 * first; it is sent once that connection is made.
 */
public final class ConnectView implements View.OnClickListener, PasswordDialog.OnPasswordListener,
        DialogInterface.OnCancelListener {
    /** The network whose shared password is being verified. */
    public AccessPoint sharingAp;
    /** True while the share dialog is shown. */
    public boolean isShareShowing = false;

    private final Activity activity;
    private final ConnectListener connectListener;
    private final View root;
    private AccessPoint connected;
    private String sharedPwd;

    /** Connects to a network with a password. */
    public interface ConnectListener {
        void connect(AccessPoint ap, String password);
    }

    public ConnectView(Activity activity, ConnectListener connectListener, View root) {
        this.activity = activity;
        this.connectListener = connectListener;
        this.root = root;
        root.setOnClickListener(this);
        root.findViewById(R.id.connect_share).setOnClickListener(this);
        root.findViewById(R.id.connect_qrcode).setOnClickListener(this);
    }

    public void showConnectedView(AccessPoint ap) {
        connected = ap;
        ((TextView) root.findViewById(R.id.connect_ssid)).setText(ap.getSsid());
        ((TextView) root.findViewById(R.id.connect_security)).setText(
                NetworkUtils.getSecurityName(ap.getSecurity()));
        ((WifiSignalView) root.findViewById(R.id.connect_signal)).setValues(ap.getSignalLevel(),
                ap.getSignalStrength(), ap.isSecured(), true, false);
        root.findViewById(R.id.connect_share).setVisibility(ap.isSecured() ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.connect_qrcode).setVisibility(ap.isSecured() ? View.VISIBLE : View.GONE);
        root.setVisibility(View.VISIBLE);
    }

    public void hideConnectedView() {
        connected = null;
        root.setVisibility(View.GONE);
    }

    /** Asks the password to share for this network. */
    public void sharePwd(AccessPoint ap) {
        isShareShowing = true;
        PasswordDialog.show(activity, ap, this, this, false, false);
    }

    @Override
    public void onPassword(AccessPoint ap, String password) {
        isShareShowing = false;
        sharingAp = ap;
        sharedPwd = password;
        connectListener.connect(ap, password);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        isShareShowing = false;
    }

    /** A network connected: a share waiting for it is sent. */
    public void onConnected(String ssid) {
        if (sharingAp != null && sharingAp.getSsid().equals(ssid)) {
            WiFiPwdServer.sharePwd(sharingAp, sharedPwd);
            ToastUtil.show(activity, R.string.share_ok_msg);
            sharingAp = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (connected == null) {
            return;
        }
        if (v.getId() == R.id.connect_share) {
            sharePwd(connected);
        } else if (v.getId() == R.id.connect_qrcode) {
            activity.startActivity(new Intent(activity, QrcodeImageActivity.class)
                    .putExtra("ssid", connected.getSsid())
                    .putExtra("pwd", WifiPwdStore.getKeptPwd(connected.getBssid(), connected.getSecurity()))
                    .putExtra("security", connected.getSecurity()));
        } else {
            Intent intent = new Intent(activity, ApDetailActivity.class);
            intent.putExtra("wi", connected.getSsid());
            activity.startActivity(intent);
        }
    }
}
