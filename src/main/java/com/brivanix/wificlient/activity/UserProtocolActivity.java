package com.brivanix.wificlient.activity;

import com.brivanix.wificlient.R;

/**
 * The user protocol: a back title and a text.
 */
public class UserProtocolActivity extends AppFunactionActivity {

    @Override
    int getTitleId() {
        return R.string.about_user_protocol;
    }

    @Override
    int getTextId() {
        return R.string.user_protocol_text;
    }
}
