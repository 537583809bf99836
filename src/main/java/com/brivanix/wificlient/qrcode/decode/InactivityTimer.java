/*
 * Closes an activity after a period with no reported activity. Each onActivity call cancels the
 * pending countdown and starts a new one on a single daemon scheduler thread. When a countdown
 * ends, that thread runs a FinishListener on the activity. shutdown cancels the countdown and
 * stops the scheduler.
 */
package com.brivanix.wificlient.qrcode.decode;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 监视预览是否在一段时间内无变化。如果在这段时间内没有任何交互，预览界面会被关闭
 * 
 */
public final class InactivityTimer {

	/**
	 * 5 * 60 = 300 seconds, which is five minutes.
	 */
	private static final long INACTIVITY_DELAY_SECONDS = 5 * 60;

	private final Activity activity;
	private final ScheduledExecutorService executor;
	private ScheduledFuture<?> inactivityFuture;
	{
		executor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
		inactivityFuture = null;
	}

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		onActivity();
	}

	public void onActivity() {
		cancelTimer();
		inactivityFuture = executor.schedule(new FinishListener(activity),
				INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
	}

	private void cancelTimer() {
		if (inactivityFuture != null) {
			// Passing true lets the cancel interrupt the finish task if it has already begun.
			inactivityFuture.cancel(true);
			inactivityFuture = null;
		}
	}

	public void shutdown() {
		cancelTimer();
		executor.shutdown();
	}

	private static final class DaemonThreadFactory implements ThreadFactory {
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable);
			// A daemon thread, so the timer thread does not keep the process alive by itself.
			thread.setDaemon(true);
			return thread;
		}
	}

}
