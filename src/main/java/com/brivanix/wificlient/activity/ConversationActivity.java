/*
 * Collects feedback text and queues it for the backend through RequestManager. The back title
 * closes the screen; send trims the text, refuses empty input, and otherwise wraps it in a JSON
 * object under "text", queues it for PATH_FEEDBACK and closes.
 */
package com.brivanix.wificlient.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brivanix.wificlient.R;
import com.brivanix.wificlient.util.ToastUtil;
import com.server.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback: the text goes to the backend.
 */
public class ConversationActivity extends DmBaseActivity implements View.OnClickListener {
    static final String PATH_FEEDBACK = "/v1/feedback";

    private EditText mText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        findViewById(R.id.app_title).setOnClickListener(this);
        findViewById(R.id.feedback_send).setOnClickListener(this);
        mText = (EditText) findViewById(R.id.feedback_text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.app_title:
            finish();
            break;
        case R.id.feedback_send:
            String text = mText.getText().toString().trim();
            // Text that is only whitespace trims to empty; the toast is shown and the screen stays
            // open so the user can type.
            if (TextUtils.isEmpty(text)) {
                ToastUtil.show(this, R.string.feedback_empty);
                break;
            }
            JSONObject body = new JSONObject();
            try {
                body.put("text", text);
            } catch (JSONException e) {
                // put with a String key and value is not expected to throw, so the checked
                // exception is rethrown unchecked.
                throw new IllegalStateException(e);
            }
            RequestManager.getInstance().enqueueJob(-1, PATH_FEEDBACK, body.toString());
            // The "sent" toast appears once the job is queued, without waiting for any server
            // reply.
            ToastUtil.show(this, R.string.feedback_sent);
            finish();
            break;
        }
    }
}
