/*
 * Runs on the decode thread and turns each preview frame into a scan result. A decode message
 * carries the raw frame with its width and height. The frame is rotated a quarter turn, the crop
 * rectangle is read from the activity, and the native decoder scans that region. The text result,
 * or a failure notice, is posted back to the activity's handler. A quit message stops this
 * thread's looper.
 */
package com.brivanix.wificlient.qrcode.decode;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brivanix.wificlient.R;
import com.brivanix.wificlient.activity.CaptureActivity;
import com.brivanix.wificlient.qrcode.image.PreviewCropper;
import com.zbar.lib.ZbarManager;

import java.io.File;
import java.io.FileOutputStream;

final class DecodeHandler extends Handler {

	CaptureActivity activity = null;

	DecodeHandler(CaptureActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case R.id.decode:
			byte[] srcData = (byte[]) msg.obj;
			int srcWidth = msg.arg1;
			int srcHeight = msg.arg2;
			// The buffer has the same length as the source, but the loop writes only the first
			// srcWidth*srcHeight bytes, so any bytes beyond that remain zero.
			byte[] dstData = new byte[srcData.length];
			// rotate the preview frame by 90 degrees clockwise
			for (int i = 0; i < srcHeight; i++)
				for (int j = 0; j < srcWidth; j++)
					dstData[j * srcHeight + srcHeight - i - 1] = srcData[i * srcWidth + j];
			// After rotation the dimensions swap. For example, a 4x2 frame becomes 2 wide and 4
			// high, and source pixel (row 0, column 0) lands at index 0*2+2-0-1 = 1.
			int width = srcHeight;
			int height = srcWidth;
			int x = activity.getX();
			int y = activity.getY();
			int cropWidth = activity.getCropWidth();
			int cropHeight = activity.getCropHeight();

			String result = ZbarManager.decode(dstData, width, height, true, x, y, cropWidth, cropHeight);
			if (result != null) {
				// When a capture is requested, the cropped region becomes a bitmap and is written
				// as a JPEG before the result is reported. Any failure there is only logged and
				// does not stop the result from being sent.
				if (activity.isNeedCapture()) {
					PreviewCropper cropper = new PreviewCropper(dstData, width,
							height, x, y, cropWidth, cropHeight);
					int[] pixelsCropped = cropper.getPixels();
					int widthCropped = cropper.getWidth() / 2;
					int heightCropped = cropper.getHeight() / 2;
					Bitmap bitmap = Bitmap.createBitmap(pixelsCropped, 0,
							widthCropped, widthCropped, heightCropped,
							Bitmap.Config.ARGB_8888);
					try {
						String strFileName = Environment
								.getExternalStorageDirectory()
								.getAbsolutePath()
								+ "/Qrcode/";
						File path = new File(strFileName);
						if (!path.exists())
							path.mkdirs();
						strFileName += "Qrcode.jpg";
						File file = new File(strFileName);
						if (file.exists())
							file.delete();
						file.createNewFile();
						FileOutputStream fos = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
						fos.close();
						// The image file and its directory are removed right after writing.
						if (file.exists())
							file.delete();
						if (path.exists())
							path.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// If the activity's handler is null, the result is dropped and no reply goes back.
				if (activity.getHandler() != null) {
					Message message = new Message();
					message.obj = result;
					message.what = R.id.decode_succeeded;
					activity.getHandler().sendMessage(message);
				}
			} else {
				if (activity.getHandler() != null)
					activity.getHandler().sendEmptyMessage(R.id.decode_failed);
			}
			break;
		case R.id.quit:
			Looper.myLooper().quit();
			break;
		}
	}
}
