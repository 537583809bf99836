/*
 * Hosts the main screen: the WiFi list fragment is added in onCreate, while the nearby fragment is
 * created the first time its tab is chosen and from then on only hidden and shown. The tab buttons
 * switch between the two through one FragmentTransaction each, and the toolbar buttons start the
 * settings, the scanner and the add-network screens. A network added by hand returns through
 * onActivityResult and is passed to the list fragment to connect.
 */
package com.brivanix.wificlient.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.brivanix.wificlient.R;
import com.brivanix.wificlient.bean.AccessPoint;
import com.brivanix.wificlient.fragment.NearByFragment;
import com.brivanix.wificlient.fragment.WiFiListFragment;

/**
 * The main screen: the WiFi list and the nearby map as two tabs, and entries to the settings, the
 * QR scanner and adding a network.
 */
public class MainActivity extends DmBaseFragmentActivity implements View.OnClickListener {
    /**
     * Request code for AddNetWorkActivity, matched in onActivityResult.
     */
    static final int REQUEST_ADD_NETWORK = 1;

    private WiFiListFragment mWiFiList;
    private NearByFragment mNearBy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.main_setting).setOnClickListener(this);
        findViewById(R.id.main_scan).setOnClickListener(this);
        findViewById(R.id.main_add).setOnClickListener(this);
        findViewById(R.id.tab_wifi).setOnClickListener(this);
        findViewById(R.id.tab_nearby).setOnClickListener(this);
        mWiFiList = new WiFiListFragment();
        // Only the list exists at start; mNearBy stays null until the nearby tab is first chosen.
        getSupportFragmentManager().beginTransaction().add(R.id.main_content, mWiFiList).commit();
        findViewById(R.id.tab_wifi).setSelected(true);
    }

    /** Shows one tab and hides the other; the map is added the first time it is shown. */
    private void showTab(boolean nearby) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (!nearby) {
            // Reached only when mNearBy exists, because the tab_wifi case calls showTab(false)
            // only while the map is created and shown.
            ft.hide(mNearBy).show(mWiFiList);
        } else if (mNearBy == null) {
            mNearBy = new NearByFragment();
            ft.hide(mWiFiList).add(R.id.main_content, mNearBy);
        } else {
            ft.hide(mWiFiList).show(mNearBy);
        }
        ft.commit();
        findViewById(R.id.tab_wifi).setSelected(!nearby);
        findViewById(R.id.tab_nearby).setSelected(nearby);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.main_setting:
            startActivity(new Intent(this, SettingActivity.class));
            break;
        case R.id.main_scan:
            startActivity(new Intent(this, CaptureActivity.class));
            break;
        case R.id.main_add:
            startActivityForResult(new Intent(this, AddNetWorkActivity.class), REQUEST_ADD_NETWORK);
            break;
        case R.id.tab_wifi:
            // Each guard skips a transaction when the chosen tab is already visible.
            if (mNearBy != null && !mNearBy.isHidden()) {
                showTab(false);
            }
            break;
        case R.id.tab_nearby:
            if (mNearBy == null || mNearBy.isHidden()) {
                showTab(true);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result with data connects, using the "ap" and "pwd" extras set by the
        // add screen.
        if (requestCode == REQUEST_ADD_NETWORK && resultCode == Activity.RESULT_OK && data != null) {
            mWiFiList.connect((AccessPoint) data.getSerializableExtra("ap"), data.getStringExtra("pwd"));
        }
    }
}
