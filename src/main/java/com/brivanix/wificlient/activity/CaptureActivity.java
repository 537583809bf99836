/*
 * Runs the QR scanner: once the preview surface exists, initCamera opens the camera through
 * CameraManager, maps the on-screen crop box into preview-frame coordinates and creates a
 * CaptureActivityHandler, and the public getters expose that crop and handler to the decode side.
 * A decoded string returns through handleDecode, which either connects straight to the network it
 * describes or hands the text to QrcodeResultActivity, then closes the screen. onPause stops the
 * handler and closes the camera; onResume reopens them at once if the surface survived, or when
 * surfaceCreated fires.
 */
package com.brivanix.wificlient.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.brivanix.wificlient.R;
import com.brivanix.wificlient.bean.AccessPoint;
import com.brivanix.wificlient.qrcode.camera.CameraManager;
import com.brivanix.wificlient.qrcode.decode.CaptureActivityHandler;
import com.brivanix.wificlient.qrcode.decode.InactivityTimer;
import com.brivanix.wificlient.util.QrContentParser;
import com.brivanix.wificlient.util.ToastUtil;
import com.brivanix.wificlient.util.WiFiUtil;

import java.io.IOException;
import java.util.Map;

/**
 * Scans a QR code with the camera. WiFi content connects to that network; anything else shows in
 * QrcodeResultActivity.
 */
public class CaptureActivity extends DmBaseActivity implements SurfaceHolder.Callback,
        View.OnClickListener {
    private CaptureActivityHandler handler;
    private InactivityTimer inactivityTimer;
    private boolean hasSurface = false;
    /** Set to keep a picture of the decoded crop. */
    private boolean needCapture = false;
    /** The crop frame in the rotated preview frame that DecodeHandler makes. */
    private int x, y, cropWidth, cropHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // CameraManager must be initialised here, before initCamera calls CameraManager.get().
        CameraManager.init(getApplication());
        findViewById(R.id.app_title).setOnClickListener(this);
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        // hasSurface is still true when the surface outlived a pause, so the camera can reopen
        // now; otherwise initCamera waits for surfaceCreated.
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // The decode handler is stopped before the camera driver closes, and it is nulled so the
        // next initCamera builds a fresh one.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            CameraManager.get().openDriver(holder);
        } catch (IOException | RuntimeException e) {
            ToastUtil.show(this, R.string.capture_no_camera);
            return;
        }
        Camera.Size size = CameraManager.get().getPreviewSize();
        // The decoder turns the frame a quarter clockwise, so width and height swap.
        int frameWidth = size.height;
        int frameHeight = size.width;
        View container = findViewById(R.id.capture_container);
        View crop = findViewById(R.id.capture_crop_layout);
        // The crop box scales from view pixels to frame pixels with integer division: a 720×1280
        // container, a 1080×1920 rotated frame and a crop left edge at 160 give x = 160*1080/720 =
        // 240, and a top edge at 320 gives y = 320*1920/1280 = 480.
        if (container.getWidth() > 0 && container.getHeight() > 0) {
            x = crop.getLeft() * frameWidth / container.getWidth();
            y = crop.getTop() * frameHeight / container.getHeight();
            cropWidth = crop.getWidth() * frameWidth / container.getWidth();
            cropHeight = crop.getHeight() * frameHeight / container.getHeight();
        } else {
            // Before layout the container measures zero, so the whole frame is used and no
            // division by zero occurs.
            x = 0;
            y = 0;
            cropWidth = frameWidth;
            cropHeight = frameHeight;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(this);
        }
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public boolean isNeedCapture() {
        return needCapture;
    }

    public Handler getHandler() {
        return handler;
    }

    /** Handles a decoded QR code. */
    public void handleDecode(String result) {
        inactivityTimer.onActivity();
        QrContentParser.ParseResult parsed = QrContentParser.parse(result);
        Map<String, String> wifi = parsed.values;
        // Only parsed WiFi content that carries an S value connects; anything else, including WiFi
        // content without it, goes to the result screen.
        if (parsed.type == QrContentParser.PARSE_TYPE_WIFI && wifi != null && wifi.get("S") != null) {
            AccessPoint ap = new AccessPoint();
            ap.setSsid(wifi.get("S"));
            String password = wifi.get("P") != null ? wifi.get("P") : "";
            String type = wifi.get("T") != null ? wifi.get("T").toUpperCase() : "";
            // Security comes from the upper-cased T value, or from the password alone: "wpa2"
            // gives 2, no T with password "abc" gives 2, "nopass" with no password gives 0, and
            // "WEP" gives 1.
            ap.setSecurity(type.startsWith("WEP") ? 1 : type.startsWith("WPA") || password.length() > 0 ? 2 : 0);
            ap.setSecured(ap.getSecurity() != 0);
            new WiFiUtil().connect(ap, password);
            ToastUtil.show(this, getString(R.string.wifi_connecting, ap.getSsid()));
        } else {
            Intent intent = new Intent(this, QrcodeResultActivity.class);
            intent.putExtra("result", result);
            startActivity(intent);
        }
        // The scanner closes after a single result, on both branches.
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps initCamera from running twice for one surface; surfaceDestroyed clears
        // the flag so the next surface opens the camera again.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
