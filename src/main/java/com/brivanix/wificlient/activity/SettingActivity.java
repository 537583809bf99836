/*
 * Settings screen. Its two switches load their state from the NetworkMonitor singleton at creation
 * and write each change back under a fixed key. The tips marker is re-read on every resume. Other
 * rows close the screen, open the feedback or about screen, launch the store rating page, or run a
 * version check behind a modal progress dialog.
 */
package com.brivanix.wificlient.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.brivanix.wificlient.R;
import com.brivanix.wificlient.update.CheckVersionTask;
import com.brivanix.wificlient.util.Logger;
import com.brivanix.wificlient.util.NetworkMonitor;
import com.brivanix.wificlient.view.DmSwitchBox;

public class SettingActivity extends DmBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener
{
    private DmSwitchBox mSwitchNotice, mSwitchGprs;
    private ImageView mTips;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.app_title).setOnClickListener(this);
        findViewById(R.id.setting_check_version).setOnClickListener(this);
        findViewById(R.id.setting_about).setOnClickListener(this);
        findViewById(R.id.setting_grade).setOnClickListener(this);
        findViewById(R.id.setting_feedback).setOnClickListener(this);
        mSwitchNotice = (DmSwitchBox) findViewById(R.id.notice_switch);
        mSwitchGprs = (DmSwitchBox) findViewById(R.id.gprs_switch);

        mSwitchNotice.setChecked(NetworkMonitor.getInstance().isNoticeOn());
        mSwitchGprs.setChecked(NetworkMonitor.getInstance().isGprsOn());

        // The listeners are attached only after the initial states are set, so those setChecked
        // calls reach no listener here.
        mSwitchNotice.setOnCheckedChangeListener(this);
        mSwitchGprs.setOnCheckedChangeListener(this);
        mTips = (ImageView) findViewById(R.id.tips);
    }

    @Override
    protected void onResume()
    {
        // Checked on every resume, so coming back from another screen updates the marker.
        if (NetworkMonitor.getInstance().hasTips())
        {
            mTips.setVisibility(View.VISIBLE);
        } else
        {
            mTips.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.app_title:
            finish();
            break;
        case R.id.setting_check_version:
            checkNewVersion();
            break;
        case R.id.setting_grade:
            grade();
            break;
        case R.id.setting_feedback:
            startActivity(new Intent(SettingActivity.this,
                    ConversationActivity.class));
            break;
        case R.id.setting_about:
            startActivity(new Intent(SettingActivity.this, AboutActivity.class));
            break;
        default:
            break;
        }
    }

    private void grade()
    {
        // A market: URI for this app's own package. It is started only if some activity resolves
        // it, and the catch covers one that goes away between the check and the start.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isIntentAvailable(this, intent))
        {
            try
            {
                startActivity(intent);
            } catch (ActivityNotFoundException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when at least one activity matches the intent. Any exception during the query gives
     * false.
     */
    public static boolean isIntentAvailable(Context context, Intent intent)
    {
        try
        {
            final PackageManager packageManager = context.getPackageManager();
            if (packageManager.queryIntentActivities(intent,
                    PackageManager.GET_ACTIVITIES).size() > 0)
            {
                return true;
            } else
            {
                return false;
            }
        } catch (Exception e)
        {
            return false;
        }

    }

    private void checkNewVersion()
    {
        // The dialog cannot be cancelled by the user, and it is handed with the task to
        // VersionCheckCallback. A dismiss listener is set before show().
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.about_check_version));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogDismissListener(this));
        dialog.show();
        new CheckVersionTask(this, true, new VersionCheckCallback(this, dialog)).execute();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Any button other than mSwitchNotice is treated as the GPRS switch; only these two
        // register this listener here.
        if (buttonView == mSwitchNotice)
        {
            NetworkMonitor.getInstance().putSwitch("setting_notice_switch",
                    isChecked);
            Logger.logWarn(
                    "wf",
                    "onCheckedChanged setting_notice:"
                            + NetworkMonitor.getInstance().isNoticeOn()
                            + "  isChecked:" + isChecked);
        } else
        {
            NetworkMonitor.getInstance().putSwitch("setting_gprs_switch",
                    isChecked);
            Logger.logWarn("wf", "onCheckedChanged setting_gprs:" + isChecked);
        }
    }
}
