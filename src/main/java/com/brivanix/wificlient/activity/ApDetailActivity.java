package com.brivanix.wificlient.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brivanix.wificlient.R;
import com.brivanix.wificlient.bean.AccessPoint;
import com.brivanix.wificlient.util.NetworkUtils;
import com.brivanix.wificlient.util.UserConfig;
import com.brivanix.wificlient.view.WifiSignalView;
import com.umeng.message.PushAgent;

/**
 * Has two modes. When the "wi" extra is present, details come from the live connection. Otherwise
 * they come from the "ap" AccessPoint.
 */
public class ApDetailActivity extends DmBaseActivity implements View.OnClickListener {

    private TextView disconnect,forget;
    private View wifiName, wifiState, wifiSignal, wifiSpeed, wifiEncryp, wifiIp;
    private UserConfig mWifiAdmin;
    private TextView mBack;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_detail);
        initView();
        setView();
        PushAgent.getInstance(getApplicationContext()).onAppStart();
    }

    private void initView() {
        mWifiAdmin = UserConfig.getInstance();
        mBack = (TextView) findViewById(R.id.app_title);
        mBack.setOnClickListener(this);
        wifiName = findViewById(R.id.connect_name);
        wifiState = findViewById(R.id.connect_state);
        wifiSignal = findViewById(R.id.signal_stregth);
        wifiSpeed = findViewById(R.id.speed_max);
        wifiEncryp = findViewById(R.id.encryp_type);
        wifiIp = findViewById(R.id.ip_address);
        disconnect = (TextView) findViewById(R.id.disconnect);
        forget = (TextView) findViewById(R.id.forget);
        disconnect.setOnClickListener(this);
        forget.setOnClickListener(this);

        ((TextView) wifiName.findViewById(R.id.text_title)).setText(R.string.wifi_detail_item_ssid);
        ((TextView) wifiState.findViewById(R.id.text_title)).setText(R.string.wifi_detail_item_state);
        ((TextView) wifiSignal.findViewById(R.id.text_title)).setText(R.string.wifi_detail_item_signal);
        ((TextView) wifiSpeed.findViewById(R.id.text_title)).setText(R.string.wifi_detail_item_speedmax);
        ((TextView) wifiEncryp.findViewById(R.id.text_title)).setText(R.string.wifi_detail_item_encryptype);
        ((TextView) wifiIp.findViewById(R.id.text_title)).setText(R.string.wifi_detail_item_ip);
    }

    private void setView() {
        AccessPoint accessPoint = (AccessPoint) getIntent().getSerializableExtra("ap");
        String connectId = getIntent().getStringExtra("wi");
        // Only whether "wi" is present matters here. Its value is never read.
        if (connectId != null) {
            disconnect.setVisibility(View.VISIBLE);
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            String mac = info.getBSSID();
            // An "rssi" extra overrides the live value for signal strength. The signal level below
            // still uses the live RSSI.
            int rssi = getIntent().getIntExtra("rssi", info.getRssi());
            int security = UserConfig.getInstance().getSecurity(mac);
            String ssid = info.getSSID();
            // WifiManager may return the SSID wrapped in double quotes. Every quote is removed,
            // including any inside the name.
            if (TextUtils.isEmpty(ssid)) {
                ssid = "";
            } else {
                ssid = ssid.replaceAll("\"", "");
            }
            ((TextView) wifiName.findViewById(R.id.text_info)).setText(ssid);
            ((WifiSignalView) wifiSignal.findViewById(R.id.signalView)).setValues(
                    NetworkUtils.getSignalLevel(info
                            .getRssi()), NetworkUtils.getSignalStrength(rssi), false, false, false);
            ((TextView) wifiSpeed.findViewById(R.id.text_info)).setText(info.getLinkSpeed() + "Mbps");
            ((TextView) wifiEncryp.findViewById(R.id.text_info)).setText(NetworkUtils.getSecurityName(security));
            ((TextView) wifiIp.findViewById(R.id.text_info)).setText(NetworkUtils.formatIpAddress(info
                    .getIpAddress()));
        } else if (accessPoint != null) {
            // Speed, state and IP rows apply only to the live connection, so they are hidden for
            // an AccessPoint.
            wifiSpeed.setVisibility(View.GONE);
            wifiState.setVisibility(View.GONE);
            wifiIp.setVisibility(View.GONE);
            ((TextView) wifiName.findViewById(R.id.text_info)).setText(accessPoint.getSsid());
            ((TextView) wifiEncryp.findViewById(R.id.text_info)).setText(NetworkUtils
                    .getSecurityName(accessPoint.getEncryption()));
            ((WifiSignalView) wifiSignal.findViewById(R.id.signalView)).setValues(
                    accessPoint.getSignalLevel(), accessPoint.getSignalStrength(), accessPoint.isSecured(), false, false);
            // Forget is offered only for a saved network (id not -1) that is not connected and
            // whose state is not 0. The AccessPoint is stored in the tag for the click handler.
            if (accessPoint.getNetworkId() != -1 && !accessPoint.isConnected() && accessPoint.getState() != 0) {
                forget.setVisibility(View.VISIBLE);
                forget.setTag(accessPoint);
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_title:
                finish();
                break;
            case R.id.disconnect:
            	WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager.getConnectionInfo();
            	// If there is no connection info, nothing happens and the screen stays open.
            	if(info != null) {
            		mWifiAdmin.disconnect(info.getNetworkId());
            		Intent intent = new Intent();
            		// RESULT_OK with an empty intent only tells the caller that a disconnect was
            		// requested.
            		setResult(Activity.RESULT_OK, intent);
        			mWifiAdmin.refresh();
            		finish();
            	}
                break;
            case R.id.forget:
            	// The tag is set whenever Forget is made visible, so a click here always finds an
            	// AccessPoint.
            	AccessPoint p = (AccessPoint) forget.getTag();
            	mWifiAdmin.getWifiManager().removeNetwork(p.getNetworkId());
            	mWifiAdmin.refresh();
            	finish();
            	break;
        }
    }
}
