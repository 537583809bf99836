/*
 * Drives the scan loop between the camera, a background decode thread and the capture screen. The
 * camera sends preview frames to the decode thread's handler, and this handler reacts to that
 * thread's success or failure replies. The state is PREVIEW while scanning, SUCCESS after a decode
 * and DONE on quit. Each failure requests one more frame, so decoding continues until a result
 * arrives.
 */
package com.brivanix.wificlient.qrcode.decode;

import android.os.Handler;
import android.os.Message;

import com.brivanix.wificlient.R;
import com.brivanix.wificlient.activity.CaptureActivity;
import com.brivanix.wificlient.qrcode.camera.CameraManager;

/**
 * This class handles all the messaging which comprises the state machine for
 * capture.
 */
public final class CaptureActivityHandler extends Handler {

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private State state;
	DecodeThread decodeThread = null;
	CaptureActivity activity = null;

	public CaptureActivityHandler(CaptureActivity activity) {
		super();
		this.activity = activity;
		decodeThread = new DecodeThread(activity);
		decodeThread.start();
		// Starting in SUCCESS lets the restartPreviewAndDecode call below pass its guard and issue
		// the first frame and focus requests.
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.restart_preview:
			restartPreviewAndDecode();
			break;
		case R.id.decode_succeeded:
			state = State.SUCCESS;
			activity.handleDecode((String) message.obj);
			break;
		case R.id.decode_failed:
			state = State.PREVIEW;
			// Asks for the next frame, again routed to the decode thread, so scanning continues
			// until a decode succeeds or quit is called.
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler());
			break;
		case R.id.auto_focus:
			// When one auto focus pass finishes, start another.
			if (state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this);
			}
			break;

		}
	}

	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		// Stops the decode thread's looper, then drops queued replies so no stale result reaches
		// the activity after quitting.
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.decode);
		removeMessages(R.id.auto_focus);
	}

	private void restartPreviewAndDecode() {
		// Acts only after a success or at start-up, so a restart_preview message during active
		// scanning does not issue a second overlapping frame request.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler());
			CameraManager.get().requestAutoFocus(CaptureActivityHandler.this);
		}
	}
}
