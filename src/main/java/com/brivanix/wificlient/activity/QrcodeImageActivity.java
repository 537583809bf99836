/*
 * Shows a Wi-Fi network's SSID and password taken from the launching intent, along with a QR code
 * for it. The code builds a "WIFI:T:…;S:…;P:…;" payload, wraps it in a URL, encodes that URL with
 * QrCodeEncoder and draws an icon over the centre of the code.
 */
package com.brivanix.wificlient.activity;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.wificlient.R;
import com.brivanix.wificlient.qrcode.encode.QrCodeEncoder;
import com.brivanix.wificlient.util.AnalyticsUtil;
import com.brivanix.wificlient.util.Logger;

public class QrcodeImageActivity extends DmBaseActivity implements
		View.OnClickListener {
	private TextView mSSID, mPWD;
	private ImageView mQrImg;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_image);

		findViewById(R.id.app_title).setOnClickListener(this);
		mSSID = (TextView) findViewById(R.id.wifi_ssid);
		mPWD = (TextView) findViewById(R.id.wifi_pwd);
		mQrImg = (ImageView) findViewById(R.id.zbar_loadImg);

		String ssid = getIntent().getStringExtra("ssid");
		String pwd = getIntent().getStringExtra("pwd");
		// A missing extra defaults to 2. Only 1 maps to WEP, and every other value maps to WPA.
		int security = getIntent().getIntExtra("security", 2);
		String securityType = security == 1 ? "WEP" : "WPA";
		mSSID.setText(ssid);
		mPWD.setText(pwd);
		// For example, SSID "Home", password "abc" and WPA give "WIFI:T:WPA;S:Home;P:abc;".
		StringBuffer payload = new StringBuffer();
		payload.append("WIFI:T:" + securityType + ";");
		payload.append("S:" + ssid + ";");
		payload.append("P:" + pwd + ";");
		// the password is left out of the log
		Logger.logError("wf", "-------------WIFI:T:" + securityType + ";S:" + ssid + ";");

		// The payload is Base64 encoded on one line, then URL-encoded as the d query parameter of
		// the encoded URL.
		Bitmap qrBitmap = addIcon("http://www.qrlink.example/wifiMobileNewB?d="
				+ Uri.encode(new String(
						Base64.encode(payload.toString().getBytes(), Base64.NO_WRAP))),
				true);

		// A null result means encoding failed, so the image view keeps whatever the layout gave
		// it.
		if (qrBitmap != null) {
			mQrImg.setImageBitmap(qrBitmap);
		}
		AnalyticsUtil.onEvent(this, "cqr");
	}

	/**
	 * Returns null when encoding fails. Otherwise the code is copied onto a new bitmap of the same
	 * size and config, with the icon centred on it: a 300x300 code and a 72x72 icon put the icon
	 * at (114, 114).
	 */
	public Bitmap addIcon(final String data, final boolean isAddIcon) {
		Bitmap qrImage;
		Bitmap bitmap = QrCodeEncoder.encodeToBitmap(data);
		if (bitmap == null) {
			return null;
		}
		if (!isAddIcon) {
			qrImage = bitmap;
		} else {
			Resources res = getResources();
			Bitmap icon = BitmapFactory.decodeResource(res,
					R.drawable.wifi_icon_qrcode_72);

			int bitmap_w = bitmap.getWidth();
			int bitmap_h = bitmap.getHeight();

			qrImage = Bitmap.createBitmap(bitmap_w, bitmap_h,
					bitmap.getConfig());

			Canvas canvas = new Canvas(qrImage);
			canvas.drawBitmap(bitmap, 0, 0, null);
			canvas.drawBitmap(icon, bitmap_w / 2 - icon.getWidth() / 2,
					bitmap_h / 2 - icon.getHeight() / 2, null);
		}
		return qrImage;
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
