/*
 * Checks both directions of QR handling under Robolectric's native graphics. qrPayload opens the
 * share-as-QR screen, decodes its bitmap with ZXing and unwraps the link's d parameter; the
 * density test repeats this after switching to xhdpi. The scan tests open the capture screen and
 * feed the camera shadow a synthetic preview frame built by frame. They poll the main looper until
 * the result screen starts, then pause it to check the decode thread ends. The Wi-Fi test calls
 * handleDecode directly and inspects the saved configuration.
 */
package com.brivanix.wificlient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.brivanix.wificlient.R;
import com.brivanix.wificlient.TestWifi;
import com.brivanix.wificlient.qrcode.camera.CameraManager;
import com.brivanix.wificlient.qrcode.decode.CaptureActivityHandler;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A network shared as a QR image; a QR code scanned with the camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrcodeTest {

    private static String qrPayload() throws Exception {
        // Security extra 1 appears as T:WEP in the expected payload; the password's ? and > check
        // that these characters survive the link encoding.
        Intent intent = new Intent().putExtra("ssid", "Home").putExtra("pwd", "ab?>").putExtra("security", 1);
        QrcodeImageActivity activity = Robolectric.buildActivity(QrcodeImageActivity.class, intent).setup().get();
        // Reads the generated image straight from the ImageView; the view must hold a
        // BitmapDrawable or this cast throws.
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.zbar_loadImg)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // Copies ARGB pixels row by row, with stride equal to the width, into the array
        // RGBLuminanceSource expects.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // Read as a server reads the link's d parameter: URL-decoded, then strict Base64.
        String payload = URLDecoder.decode(link.substring(link.indexOf("?d=") + 3), "UTF-8");
        // The strict decoder rejects line breaks and URL-safe characters, so a link carrying them
        // makes this throw.
        return new String(java.util.Base64.getDecoder().decode(payload), "UTF-8");
    }

    @Test
    public void theQrImageHoldsTheNetworkInItsLinkOnEveryDensity() throws Exception {
        assertEquals("WIFI:T:WEP;S:Home;P:ab?>;", qrPayload());
        // The icon over the code's centre stays 72 px, so a denser screen's code still decodes.
        RuntimeEnvironment.setQualifiers("xhdpi");
        assertEquals("WIFI:T:WEP;S:Home;P:ab?>;", qrPayload());
    }

    private static CaptureActivity startScanner() {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // Robolectric provides no surface callback, so surfaceCreated is called by hand with the
        // preview's holder; this sets up the camera that the scan test later reads from
        // CameraManager.
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.capture_preview)).getHolder());
        return capture;
    }

    /** A preview frame, before the decoder's quarter turn, showing text as a QR code in the crop frame. */
    private static byte[] frame(CaptureActivity capture, String text, int srcWidth, int srcHeight) throws Exception {
        // The decoder turns frames a quarter turn, so the code is first drawn in the turned
        // orientation, whose row length is the source height, and then turned back into source
        // layout.
        int width = srcHeight;
        // A square code whose side is the smaller crop side fits the crop rectangle both ways.
        int side = Math.min(capture.getCropWidth(), capture.getCropHeight());
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] turned = new byte[srcWidth * srcHeight];
        // White background of 255; dark modules are written as 0.
        Arrays.fill(turned, (byte) 255);
        for (int r = 0; r < side; r++) {
            for (int c = 0; c < side; c++) {
                // Places module (c, r) at offset getX(), getY() in the turned image, row-major
                // with row length width = srcHeight.
                turned[(capture.getY() + r) * width + capture.getX() + c] = (byte) (code.get(c, r) ? 0 : 255);
            }
        }
        // A 4:2:0 preview frame holds width*height*3/2 bytes; for 640x480 that is 460800. Only the
        // luma plane is filled, and the chroma bytes stay zero.
        byte[] frame = new byte[srcWidth * srcHeight * 3 / 2];
        for (int i = 0; i < srcHeight; i++) {
            for (int j = 0; j < srcWidth; j++) {
                // Inverse of the quarter turn: source row i, column j reads turned row j, column
                // srcHeight-1-i. With srcHeight 480, source (0,0) reads turned (0,479).
                frame[i * srcWidth + j] = turned[j * srcHeight + srcHeight - 1 - i];
            }
        }
        return frame;
    }

    @Test
    public void aScannedUrlShowsInTheResultScreen() throws Exception {
        CaptureActivity capture = startScanner();
        // Reaches CameraManager's private camera field by reflection; its preview size sets the
        // frame dimensions, and its shadow delivers the frame.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.get());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame goes to the preview callback; decoding runs on the decode thread, so the
        // result reaches the main thread asynchronously.
        shadowOf(camera).invokePreviewCallback(frame(capture, "http://www.site.example/test", size.width, size.height));
        Intent next = null;
        // Polls up to 100 times at 50 ms (about 5 s), idling the main looper each round so the
        // decode result is handled and the next screen gets started.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(capture).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(QrcodeResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://www.site.example/test", next.getStringExtra("result"));

        // Leaving the scanner ends its decode thread.
        Field decoder = CaptureActivityHandler.class.getDeclaredField("decodeThread");
        decoder.setAccessible(true);
        // The thread is fetched before onPause so it can still be joined; join then waits at most
        // 2 s.
        Thread decodeThread = (Thread) decoder.get(capture.getHandler());
        capture.onPause();
        decodeThread.join(2000);
        assertFalse(decodeThread.isAlive());
    }

    @Test
    public void aScannedWiFiCodeConnectsToThatNetwork() {
        // Skips the camera and hands a WPA Wi-Fi payload straight to the decode result handler.
        startScanner().handleDecode("WIFI:T:WPA;S:Home;P:secret;;");
        // The saved key is wrapped in double quotes, the WifiConfiguration form for a passphrase.
        assertEquals("\"secret\"", TestWifi.saved("Home").preSharedKey);
        assertEquals(true, shadowOf(TestWifi.manager()).isNetworkEnabled(TestWifi.saved("Home").networkId));
    }
}
