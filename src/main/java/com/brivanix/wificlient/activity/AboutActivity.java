package com.brivanix.wificlient.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brivanix.wificlient.R;
import com.brivanix.wificlient.update.CheckVersionTask;
import com.brivanix.wificlient.util.DebugLogTask;
import com.brivanix.wificlient.util.NetworkMonitor;

/**
 * About screen. Every clickable row shares this listener and is told apart by view id in onClick.
 */
public class AboutActivity extends DmBaseActivity implements View.OnClickListener {
    private ImageView mTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.app_title).setOnClickListener(this);
        findViewById(R.id.text_check_version).setOnClickListener(this);
        findViewById(R.id.savelogs).setOnClickListener(this);
        findViewById(R.id.text_feedback).setOnClickListener(this);
        findViewById(R.id.text_app_funaction).setOnClickListener(this);
        findViewById(R.id.text_user_protocol).setOnClickListener(this);
        mTips = (ImageView) findViewById(R.id.tips);
    }

    /**
     * Tip visibility is checked again on every resume, so a change in NetworkMonitor while another
     * screen was open shows here on return. GONE removes the tip's space from the layout.
     */
    protected void onResume() {
        if (NetworkMonitor.getInstance().shouldShowTips()) {
            mTips.setVisibility(View.VISIBLE);
        } else {
            mTips.setVisibility(View.GONE);
        }
        super.onResume();
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.app_title:
            finish();
            break;
        case R.id.savelogs:
            // A new task is made on each click, because an AsyncTask can only be executed once.
            new DebugLogTask(this).execute();
            break;
        case R.id.text_check_version:
            checkNewVersion();
            break;
        case R.id.text_app_funaction:
            startActivity(new Intent(this, AppFunactionActivity.class));
            break;
        case R.id.text_user_protocol:
            startActivity(new Intent(this, UserProtocolActivity.class));
            break;
        case R.id.text_feedback:
            startActivity(new Intent(this, ConversationActivity.class));
            break;
        }
    }

    /**
     * The dialog is shown before the task starts and is passed to the callback together with this
     * activity.
     */
    private void checkNewVersion() {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.about_check_version));
        pd.setIndeterminate(true);
        // Back and outside touches cannot close the dialog. It stays until code dismisses it, and
        // only then does the dismiss listener run.
        pd.setCancelable(false);
        pd.setOnDismissListener(new CheckVersionDismissListener(this));
        pd.show();
        new CheckVersionTask(this, true, new CheckVersionCallback(this, pd)).execute();
    }
}
