/*
 * Background thread with its own looper that hosts the DecodeHandler. The latch makes getHandler
 * block until run has created that handler, so callers on other threads wait for it to exist.
 */
package com.brivanix.wificlient.qrcode.decode;

import android.os.Handler;
import android.os.Looper;

import com.brivanix.wificlient.activity.CaptureActivity;

import java.util.concurrent.CountDownLatch;

final class DecodeThread extends Thread {
	private final CountDownLatch handlerInitLatch;
	private Handler handler;

	CaptureActivity activity;

	DecodeThread(CaptureActivity activity) {
		super();
		this.activity = activity;
		handlerInitLatch = new CountDownLatch(1);
	}

	final Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(activity);
		handlerInitLatch.countDown();
		Looper.loop();
	}
}
