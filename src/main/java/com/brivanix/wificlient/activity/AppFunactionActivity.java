/*
 * Shows a fixed help page: onCreate inflates a shared layout and fills its title and body from two
 * resource-id hooks, and tapping the title closes the page.
 */
package com.brivanix.wificlient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivanix.wificlient.R;

/**
 * The function introduction: a back title and a text.
 */
public class AppFunactionActivity extends DmBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_text);
        TextView title = (TextView) findViewById(R.id.app_title);
        title.setText(getTitleId());
        title.setOnClickListener(this);
        ((TextView) findViewById(R.id.info_text)).setText(getTextId());
    }

    /**
     * UserProtocolActivity overrides this and getTextId, so one layout and one click path serve
     * both pages.
     */
    int getTitleId() {
        return R.string.about_app_function;
    }

    int getTextId() {
        return R.string.app_function_text;
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
