package com.brivanix.wificlient.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivanix.wificlient.R;
import com.brivanix.wificlient.bean.AccessPoint;
import com.brivanix.wificlient.util.NetworkUtils;
import com.brivanix.wificlient.util.ToastUtil;

/**
 * Add Network
 *
 */
public class AddNetWorkActivity extends DmBaseActivity implements View.OnClickListener {
    private EditText mSsid;
    EditText mPwd;
    private CheckBox mShowPwd;
    private InputMethodManager imm;
    private TextView mConnect;
    TextView mSecurity;
    Dialog dlg;
    View mPwdView;
    /**
     * Created when the field is initialised, so it is bound to this activity instance before
     * onCreate runs.
     */
    Handler handler = new AddNetWorkHandler(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_network);
        dlg = new Dialog(this, R.style.dm_alert_dialog);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mSecurity = (TextView) findViewById(R.id.security_option);
        mSecurity.setOnClickListener(this);
        mConnect = (TextView) findViewById(R.id.connect_option);
        mConnect.setOnClickListener(this);
        mSsid = (EditText) findViewById(R.id.edit_ssid);
        mPwd = (EditText) findViewById(R.id.edit_passwd);
        mPwdView = findViewById(R.id.layout_pwditem);
        mShowPwd = (CheckBox) findViewById(R.id.ctv_checktext);
        mShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                if (checked) {
                    mPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Moves the cursor back to the end after the input type changes, so the user keeps
                // typing after the existing text.
                Editable text = mPwd.getText();
                mPwd.setSelection(text.length());
            }
        });
        findViewById(R.id.app_title).setOnClickListener(this);
    }

    /**
     * Reuses the single dlg for every call. A radio button starts checked when its label contains
     * `current`, the label currently shown in mSecurity. An empty `current` is contained in every label.
     */
    public Dialog show(String current) {
        View view = View.inflate(this, R.layout.wifi_secyrity_dialog, null);
        RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg);
        RadioButton rbNo = (RadioButton) view.findViewById(R.id.rb_no);
        RadioButton rbWep = (RadioButton) view.findViewById(R.id.rb_wep);
        RadioButton rbWpa = (RadioButton) view.findViewById(R.id.rb_wpa);
        // Preselection happens before the group listener is attached, so it does not hide the
        // password row or post a message.
        rbNo.setChecked(rbNo.getText().toString().contains(current));
        rbWep.setChecked(rbWep.getText().toString().contains(current));
        rbWpa.setChecked(rbWpa.getText().toString().contains(current));
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_no:
                        // INVISIBLE hides the password row but keeps its space in the layout.
                        mPwdView.setVisibility(View.INVISIBLE);
                        mSecurity.setText(rbNo.getText().toString());
                        break;
                    case R.id.rb_wep:
                        mPwdView.setVisibility(View.VISIBLE);
                        mSecurity.setText(rbWep.getText().toString());
                        break;
                    case R.id.rb_wpa:
                        mPwdView.setVisibility(View.VISIBLE);
                        mSecurity.setText(rbWpa.getText().toString());
                        break;
                }
                // Every choice, including picking the one already shown, posts what=1 to the
                // handler 200 ms later.
                android.os.Message msg = new android.os.Message();
                msg.what = 1;
                handler.sendMessageDelayed(msg, 200);
            }
        });
        // Replaces any content left from an earlier call on the shared dialog.
        dlg.setContentView(view);
        dlg.show();
        return dlg;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_title:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                finish();
                break;
            case R.id.security_option:
                show(mSecurity.getText().toString());
                break;
            case R.id.connect_option:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                connect(mSecurity.getText().toString());
                break;
        }
    }

    /**
     * Checks run in order: SSID first, then password. A password is required unless the "no
     * security" label contains the current label. On success the entry goes back to the caller and
     * this screen closes.
     */
    private void connect(String current) {
        String ssid = mSsid.getText().toString();
        String pwd = mPwd.getText().toString();
        if (TextUtils.isEmpty(ssid)) {
            ToastUtil.show(this, R.string.wifi_connect_ssid);
        } else if (!getResources().getString(R.string.wifi_security_no).contains(current)
                && TextUtils.isEmpty(pwd)) {
            ToastUtil.show(this, R.string.wifi_connect_needpwd);
        } else {
            // Labels are matched by containment, and the WPA test runs last. If `current` is
            // contained in both the WEP and WPA labels (an empty string, for example), security
            // ends up 2.
            int security = 0;
            if (getResources().getString(R.string.wifi_security_wep).contains(current)) {
                security = 1;
            }
            if (getResources().getString(R.string.wifi_security_wpa).contains(current)) {
                security = 2;
            }
            AccessPoint accessPoint = new AccessPoint();
            accessPoint.setSsid(ssid);
            // A manually added network has no scan data. BSSID, capabilities and description are
            // left empty, and a fixed RSSI of -55 is used for both rssi and signal strength.
            accessPoint.setBssid("");
            accessPoint.setCapabilities("");
            accessPoint.setSecurity(security);
            accessPoint.setState(0);
            accessPoint.setFlags(0);
            accessPoint.setRssi(-55);
            accessPoint.setLogo(R.drawable.wifi_default_logo);
            accessPoint
                    .setSignalStrength(NetworkUtils.getSignalStrength(-55));
            accessPoint.setQuality(4);
            accessPoint.setDescription("");
            accessPoint.setConnected(false);
            Intent data = new Intent();
            // The caller reads the result from the "ap" and "pwd" extras.
            data.putExtra("ap", accessPoint);
            data.putExtra("pwd", pwd);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
