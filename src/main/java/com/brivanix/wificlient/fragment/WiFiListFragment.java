/*
 * Lists the scanned networks and drives connecting to them. Scan broadcasts and WiFiMonitor
 * callbacks call refreshList, which rebuilds mAps from UserConfig's scan results and moves the
 * connected network into ConnectView. A tap ends in connect or in a password query whose reply
 * comes back as MSG_PASSWORD on the static handler, shared with the server client; a 30 second
 * timeout message is armed for each attempt. An authentication error broadcast records the failing
 * network and posts PasswordErrorTask, while a completed connection reaches onConnected, which
 * keeps the password that worked. The static ap and handler are what the receiver, the message
 * handler and onConnected read to know which attempt is current.
 */
package com.brivanix.wificlient.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brivanix.wificlient.R;
import com.brivanix.wificlient.activity.ApDetailActivity;
import com.brivanix.wificlient.bean.AccessPoint;
import com.brivanix.wificlient.net.WiFiPwdServer;
import com.brivanix.wificlient.provider.WifiPwdStore;
import com.brivanix.wificlient.service.ConnectStateListener;
import com.brivanix.wificlient.service.WiFiMonitor;
import com.brivanix.wificlient.util.NetworkUtils;
import com.brivanix.wificlient.util.StringUtil;
import com.brivanix.wificlient.util.ToastUtil;
import com.brivanix.wificlient.util.UserConfig;
import com.brivanix.wificlient.util.WiFiUtil;
import com.brivanix.wificlient.view.WifiSignalView;
import com.brivanix.wificlient.widget.ConnectView;
import com.brivanix.wificlient.widget.PasswordDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The scanned networks, the connected one on top. A tap connects: a saved network is enabled, an
 * open one joined, a secured one gets its stored or shared password, else PasswordDialog asks it.
 * A long tap opens a saved network's details.
 */
public class WiFiListFragment extends Fragment implements PasswordDialog.OnPasswordListener, DialogInterface.OnCancelListener, ConnectView.ConnectListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * What codes shared by handleListMessage with WiFiPwdServer.MSG_PASSWORD.
     */
    static final int MSG_SHOW_KEYBOARD = 101;
    static final int MSG_CONNECT_TIMEOUT = 102;
    /**
     * 30000 ms, so a toast appears 30 seconds after the last attempt unless onConnected or a
     * cancel removes the message first.
     */
    private static final long CONNECT_TIMEOUT_MS = 30000L;

    /** The network being connected. */
    static AccessPoint ap;
    /**
     * Created in onCreate, so each new fragment instance replaces the previous one.
     */
    static Handler handler;

    /**
     * Null until onCreateView; refreshList returns early before then.
     */
    ConnectView mConnectView;
    /**
     * The source of scan results and connection info for refreshList.
     */
    UserConfig mWifiAdmin;
    WiFiUtil mWiFiUtil;
    /** The network whose authentication failed. */
    String authSSID;
    /**
     * Paired with authSSID; both are cleared on every tap.
     */
    String authBSSID;

    /** The password being tried for ap, kept as local once it connects. */
    private String pendingPwd;
    /**
     * Posts its password and nearby replies to handler.
     */
    private WiFiPwdServer mPwdServer;
    private LocationClient mLocClient;
    /**
     * The list shown by mAdapter; it never contains the connected network.
     */
    private final List<AccessPoint> mAps = new ArrayList<AccessPoint>();
    private final WiFiAdapter mAdapter = new WiFiAdapter();

    /**
     * A started connection runs onConnected, and a stopped one only rebuilds the list.
     */
    private final ConnectStateListener connectStateListener = new ConnectStateListener() {
        @Override
        public void onStart() {
            onConnected();
        }

        @Override
        public void onStop() {
            refreshList();
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // Only an authentication error during a current attempt counts; other supplicant
                // changes are ignored.
                if (ap != null && intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0)
                        == WifiManager.ERROR_AUTHENTICATING) {
                    authSSID = ap.getSsid();
                    authBSSID = ap.getBssid();
                    // The broadcast arrives on the activity's thread context, but the task is
                    // posted through runOnUiThread before touching the views.
                    getActivity().runOnUiThread(new PasswordErrorTask(WiFiListFragment.this));
                }
            } else {
                // Any other registered action, that is new scan results, rebuilds the list.
                refreshList();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWifiAdmin = UserConfig.getInstance();
        mWiFiUtil = new WiFiUtil();
        // The handler must exist before mPwdServer, which is given it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleListMessage(msg);
            }
        };
        mPwdServer = new WiFiPwdServer(getActivity(), handler);

        mLocClient = new LocationClient(getActivity());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        mLocClient.setLocOption(option);
        // Fixes are delivered to WiFiLocationListener, which is handed this fragment; the client
        // is stopped in onDestroy.
        mLocClient.registerLocationListener(new WiFiLocationListener(this));
        mLocClient.start();
        mLocClient.requestLocation();

        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment.
        getActivity().registerReceiver(receiver, filter);
        WiFiMonitor.getInstance(getActivity()).addListener(connectStateListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_list, container, false);
        mConnectView = new ConnectView(getActivity(), this, view.findViewById(R.id.connect_view));
        ListView list = (ListView) view.findViewById(R.id.wifi_list);
        list.setEmptyView(view.findViewById(R.id.wifi_empty));
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
        mWifiAdmin.refresh();
    }

    @Override
    public void onDestroy() {
        WiFiMonitor.getInstance(getActivity()).removeListener(connectStateListener);
        getActivity().unregisterReceiver(receiver);
        mLocClient.stop();
        // Drops any pending timeout or keyboard message so none runs after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    final void handleListMessage(Message msg) {
        switch (msg.what) {
        case MSG_SHOW_KEYBOARD:
            // obj is the EditText returned by PasswordDialog.show in askPassword.
            EditText edit = (EditText) msg.obj;
            edit.requestFocus();
            ((InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
            break;
        case MSG_CONNECT_TIMEOUT:
            // getActivity is null once the fragment is detached, and the toast is then skipped.
            if (getActivity() != null) {
                ToastUtil.show(getActivity(), R.string.wifi_connect_timeout);
            }
            break;
        case WiFiPwdServer.MSG_PASSWORD:
            if (ap == null || getActivity() == null) {
                break;
            }
            // arg1 1 means obj holds a password, saved with the flag true, while onConnected uses
            // false for one that connected; any other arg1 falls back to asking the user.
            if (msg.arg1 == 1) {
                WifiPwdStore.savePwd(ap.getBssid(), ap.getSecurity(), (String) msg.obj, true);
                connect(ap, (String) msg.obj);
            } else {
                askPassword();
            }
            break;
        }
    }

    /** Rebuilds the list from the last scan; the connected network goes to the top view. */
    final void refreshList() {
        if (mConnectView == null) {
            return;
        }
        WifiInfo info = mWifiAdmin.getConnectionInfo();
        // Only a fully completed association counts as connected; the SSID is normalized so it can
        // be compared with raw scan SSIDs.
        String connectedSsid = info != null && info.getSupplicantState() == SupplicantState.COMPLETED
                ? StringUtil.normalize(info.getSSID()) : null;
        Map<String, AccessPoint> bySsid = new HashMap<String, AccessPoint>();
        List<ScanResult> results = mWifiAdmin.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                AccessPoint old = bySsid.get(result.SSID);
                // Hidden networks are skipped, and one entry per SSID keeps the strongest level:
                // results "Cafe" at -70 and -55 keep -55, and an equal level keeps the first.
                if (result.SSID == null || result.SSID.length() == 0 || (old != null && old.getRssi() >= result.level)) {
                    continue;
                }
                bySsid.put(result.SSID, toAccessPoint(result));
            }
        }
        mAps.clear();
        // The connected view is hidden first, so it stays hidden when no scanned SSID matches the
        // connection.
        mConnectView.hideConnectedView();
        for (AccessPoint point : bySsid.values()) {
            if (point.getSsid().equals(connectedSsid)) {
                point.setConnected(true);
                mConnectView.showConnectedView(point);
            } else {
                mAps.add(point);
            }
        }
        Collections.sort(mAps, new Comparator<AccessPoint>() {
            @Override
            public int compare(AccessPoint a, AccessPoint b) {
                // Descending by level, so -40 comes before -70; the difference of two dBm values
                // cannot overflow.
                return b.getRssi() - a.getRssi();
            }
        });
        mAdapter.notifyDataSetChanged();
    }

    private AccessPoint toAccessPoint(ScanResult result) {
        AccessPoint point = new AccessPoint();
        point.setSsid(result.SSID);
        point.setBssid(result.BSSID);
        point.setCapabilities(result.capabilities);
        int security = UserConfig.getSecurityOf(result.capabilities);
        point.setSecurity(security);
        point.setEncryption(security);
        point.setSecured(security != 0);
        point.setRssi(result.level);
        point.setSignalStrength(NetworkUtils.getSignalStrength(result.level));
        point.setSignalLevel(NetworkUtils.getSignalLevel(result.level));
        // The saved configuration is looked up by SSID alone; none leaves networkId at -1.
        WifiConfiguration config = mWiFiUtil.findConfiguration(result.SSID, null, null);
        point.setNetworkId(config != null ? config.networkId : -1);
        boolean known = config != null || WifiPwdStore.hasLocalPwd(result.BSSID, security);
        // An open network is 1; a secured one is 2 when saved or with a local password, else 0. A
        // WPA network with neither is 0.
        point.setState(security == 0 ? 1 : known ? 2 : 0);
        return point;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mAps directly, since the adapter serves that same list.
        AccessPoint target = mAps.get(position);
        ap = target;
        // A new tap forgets the last authentication failure.
        authSSID = null;
        authBSSID = null;
        if (target.getNetworkId() != -1) {
            // A saved network is enabled by its id, with no password, so onConnected saves nothing
            // for it.
            pendingPwd = null;
            mWiFiUtil.enable(target.getNetworkId());
            handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT_MS);
            return;
        }
        if (!target.isSecured()) {
            // An open network joins with an empty password.
            connect(target, "");
            return;
        }
        // A local password first, then a shared one kept earlier, else the backend is asked.
        String stored = WifiPwdStore.getKeptPwd(target.getBssid(), target.getSecurity());
        if (stored != null) {
            connect(target, stored);
        } else {
            // The answer arrives later as MSG_PASSWORD in handleListMessage.
            mPwdServer.queryPwd(target);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        AccessPoint target = mAps.get(position);
        if (target.getNetworkId() == -1) {
            // Unsaved networks have no details, and the long tap is not consumed.
            return false;
        }
        Intent intent = new Intent(getActivity(), ApDetailActivity.class);
        intent.putExtra("ap", target);
        startActivity(intent);
        return true;
    }

    private void askPassword() {
        // The dialog is shown for the static ap and its EditText is sent back 100 ms later, so
        // focus and the keyboard are requested after the dialog is up.
        Message msg = handler.obtainMessage(MSG_SHOW_KEYBOARD,
                PasswordDialog.show(getActivity(), ap, this, this, false, false));
        handler.sendMessageDelayed(msg, 100);
    }

    /** Connects to the network with this password (unused for an open one). */
    @Override
    public void connect(AccessPoint target, String password) {
        // ap and pendingPwd record the attempt for onConnected and the error receiver.
        ap = target;
        pendingPwd = password;
        mWiFiUtil.connect(target, password);
        // Any earlier timeout is removed, so only the latest attempt can time out.
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT_MS);
    }

    @Override
    public void onPassword(AccessPoint target, String password) {
        connect(target, password);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the password dialog also drops any pending timeout.
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
    }

    /** WiFi connected: a password that connected is kept as local. */
    final void onConnected() {
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        String ssid = WiFiMonitor.getInstance(getActivity()).getSsid();
        // The password is kept only when the connected SSID is the one being tried, and only for a
        // secured network.
        if (ap != null && ap.getSsid().equals(ssid)) {
            if (ap.getSecurity() != 0 && pendingPwd != null) {
                WifiPwdStore.savePwd(ap.getBssid(), ap.getSecurity(), pendingPwd, false);
            }
            // Cleared so a later reconnection does not store the same password again.
            pendingPwd = null;
        }
        // The connected view exists only after onCreateView, so a connection reported earlier
        // updates the list alone.
        if (mConnectView != null) {
            mConnectView.onConnected(ssid);
        }
        refreshList();
    }

    private final class WiFiAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mAps.size();
        }

        @Override
        public Object getItem(int position) {
            return mAps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; the list is rebuilt in place, so ids are not stable
            // across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through convertView and only inflated when none is given.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wifi, parent, false);
            // A saved network shows the "saved" text; others show their security name.
            AccessPoint point = mAps.get(position);
            ((TextView) view.findViewById(R.id.item_ssid)).setText(point.getSsid());
            ((TextView) view.findViewById(R.id.item_state)).setText(point.getNetworkId() != -1
                    ? getString(R.string.wifi_saved) : NetworkUtils.getSecurityName(point.getSecurity()));
            ((WifiSignalView) view.findViewById(R.id.item_signal)).setValues(point.getSignalLevel(),
                    point.getSignalStrength(), point.isSecured(), false, point.getNetworkId() != -1);
            return view;
        }
    }
}
