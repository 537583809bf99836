/*
 * Shows the text passed in the "result" extra and closes when the title is tapped.
 */
package com.brivanix.wificlient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivanix.wificlient.R;

public class QrcodeResultActivity extends DmBaseActivity implements
		View.OnClickListener {

	TextView mResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_result);
		findViewById(R.id.app_title).setOnClickListener(this);
		mResult = (TextView) findViewById(R.id.scan_result_content);
		String result = getIntent().getStringExtra("result");
		// Without the extra, the layout's own text stays.
		if (result != null) {
			mResult.setText(result);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_title:
			finish();
			break;

		default:
			break;
		}
	}
}
