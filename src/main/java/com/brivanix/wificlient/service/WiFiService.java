/*
 * Probes whether the current Wi-Fi network reaches the Internet and publishes the outcome as a
 * result code, a broadcast and, when requested, a notification. Work is serialized through
 * messages on a private HandlerThread. A connect event or check request schedules a network check,
 * which starts probe threads and a ten-second timeout. The first conclusive probe, or the timeout,
 * sets resultCode and schedules a notify message. checkSeq numbers each check round so tasks and
 * timeouts from an older round leave the current result alone. Bound clients read the code, with a
 * timeout reported as a failure.
 */
package com.brivanix.wificlient.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.brivanix.wificlient.util.ConnectivityProbe;
import com.brivanix.wificlient.util.Logger;
import com.brivanix.wificlient.util.NotificationUtil;

/**
 * The WiFi detecting service. This service will detect whether the connected
 * WiFi can access Internet and report the result.
 */
@SuppressLint("HandlerLeak")
public class WiFiService extends Service implements ConnectStateListener {
	/**
	 * RESULT_UNSET marks a round still in progress. RESULT_TIMEOUT is internal and is reported
	 * outside as RESULT_FAIL.
	 */
	private static final int RESULT_UNSET = -1;
	private static final int RESULT_OK = 1;
	private static final int RESULT_PORTAL = 2;
	private static final int RESULT_FAIL = 3;
	private static final int RESULT_TIMEOUT = 4;
   
	private WiFiMonitor wifiMonitor;
	private Handler handler;
	private HandlerThread handlerThread;
	/* Not thread-safe! */
	private int checkSeq = 0;
	/**
	 * Decides whether the notify step shows a notification. It is false for the check started at
	 * creation and true for checks started by a connect event or the check action.
	 */
	private boolean checkPending = false;

	public int resultCode = RESULT_UNSET;//-1 未设置
	private Object stateLock = new Object();

	   
	/**
	 * MSG_CHECK_NETWORK alternates between these two entries; portal polling uses only the first.
	 */
	private final String[] testUrls = {
		"http://203.0.113.1/success.html",
		"http://www.apple.com/library/test/success.html",
	};

	/**
	 * 连接上网络后，不断探测portal真实的状态，每次间隔2秒
	 */
	final class PortalCheckTask implements Runnable {

		private String bssid;

		public PortalCheckTask(String bssid) {
			this.bssid = bssid;
		}

		@Override
		public final void run() {
			Logger.logWarn("wf", "Start CheckProtalTask, resultCode=" + resultCode + ", bssid=" + bssid);

			// Polls only while the state is portal or unset. Once resultCode is OK, later polls
			// return at once.
			if (resultCode == RESULT_PORTAL
				|| resultCode == RESULT_UNSET) {
				int result = ConnectivityProbe.probe(testUrls[0]);
				Logger.logWarn("wf", "End CheckProtalTask, result=" + result + ", resultCode=" + resultCode);
				if (result == RESULT_OK) {
					synchronized (stateLock) {
						resultCode = result;
					}

					// After a probe reports OK, further polling stops and the new state is
					// notified immediately.
					handler.removeMessages(MessageCallback.MSG_DETECT_PROTAL);
					scheduleMessage(MessageCallback.MSG_SCHEDULEFOR_NOTIFY,
						0, bssid, 0);
				}
			}
		}
	}
	
	final class NetworkCheckTask implements Runnable {
		private String bssid;
		private String url;
		private int attempt;

		public NetworkCheckTask(String bssid, String url, int attempt) {
			this.bssid = bssid;
			this.url = url;
			this.attempt = attempt;
		}
		
		@Override
		public final void run() {
			Logger.logWarn("wf", "Start CheckNetworkTask, resultCode=" + resultCode);
			// Returns early once a result is set or a newer round has started, so a thread from
			// before a reconnect cannot overwrite the new round.
			if (resultCode != RESULT_UNSET
				|| attempt != checkSeq)
				return;

			long startTime = System.currentTimeMillis();
			int result = ConnectivityProbe.probe(url);
			Logger.logWarn("wf", "End CheckNetworkTask, result=" + result + ", resultCode=" + resultCode + ", bssid=" + bssid);
			long timeElapsed = System.currentTimeMillis() - startTime;
			// Any answer other than portal or OK that came back within 2500 ms gets one retry,
			// timed so the two attempts start 2500 ms apart. For example, a probe that fails after
			// 800 ms waits 1700 ms and probes again.
			if (result != RESULT_PORTAL
				&& result != RESULT_OK
				&& timeElapsed < 2500) {

				try {
					Thread.sleep(2500 - timeElapsed);
				}
				catch (InterruptedException e) {}
				result = ConnectivityProbe.probe(url);
			}
			synchronized (stateLock) {
				// Under the lock, only the first conclusive probe of the current round is kept.
				// Its bssid is passed on so the notify step can check that the same network is
				// still connected.
				if (!ConnectivityProbe.isConclusive(resultCode)
					&& attempt == checkSeq
					&& ConnectivityProbe.isConclusive(result)) {
					++ attempt;
					resultCode = result;
					/* here, remove pending timeout message sent last time(which is not a failure)*/
					handler.removeMessages(MessageCallback.MSG_TIMEOUT);
					scheduleMessage(MessageCallback.MSG_SCHEDULEFOR_NOTIFY, 0, bssid, 0);
				}
			}
		}
	}

	final class MessageCallback implements Handler.Callback {
		public final static int MSG_CHECK_NETWORK = 1;	  // 立即检测网络是否联通
		public final static int MSG_DETECT_PROTAL = 2;     // 检测portal
		public final static int MSG_SCHEDULEFOR_NOTIFY = 4;// 稍后发送结果到notify和其他进程
		public final static int MSG_TIMEOUT = 3;		// 设定检测超时
		
		@Override
		public final boolean handleMessage(Message msg) {
			Logger.logDebug("wf", "^^^^^^ThreadHandle handleMessage msg.what="+msg.what);
			switch (msg.what) {
			case MSG_CHECK_NETWORK:  /* start checking */
				String currBssid = wifiMonitor.getBssid();
				// Drops the request unless a network is connected and its bssid matches the one
				// carried in the message.
				if (TextUtils.isEmpty(currBssid) || !currBssid.equals(msg.obj) || !wifiMonitor.isConnected())
					break;
				// Starting a new round leaves every earlier task and timeout holding an outdated
				// sequence number.
				++ checkSeq ;
				/* send up to four check network tasks, 500 ms apart */
				for (int i = 0; i < 4 && !ConnectivityProbe.isConclusive(resultCode); ++i) {
					// The loop stops early once a probe has set a conclusive result. The 500 ms
					// sleeps run on this handler thread, so other messages can wait up to two
					// seconds.
					new Thread(new NetworkCheckTask(currBssid, testUrls[i % 2], checkSeq)).start();
					try {
						Thread.sleep(500);
					}
					catch (InterruptedException e) {}
				}
				// The timeout carries the round number in arg1, so it applies only to this round.
				if (!ConnectivityProbe.isConclusive(resultCode)) {
					/* ten seconds later, default state is timeout. */
					scheduleMessage(MSG_TIMEOUT, checkSeq, currBssid, 10000);
				}
				break;

			case MSG_DETECT_PROTAL:
				String bssid = (String) msg.obj;
				// Polling repeats every 2 seconds while the same network stays connected, starting
				// one PortalCheckTask per tick. A disconnect or protalaction 0 removes the pending
				// tick.
				if (wifiMonitor.isConnected() && bssid != null && bssid.equals(wifiMonitor.getBssid())) {
					new Thread(new PortalCheckTask(bssid)).start();
					/* schedule next portal checking */
					scheduleMessage(MSG_DETECT_PROTAL, 0, bssid, 2000);
				}
				break;
            case MSG_TIMEOUT:
                synchronized (stateLock) {
                    // Times out only if no probe of this round set a result. For example, after 10
                    // s with resultCode still -1 and arg1 equal to checkSeq, the code becomes 4.
                    if (resultCode == RESULT_UNSET && msg.arg1 == checkSeq) {
                        resultCode = RESULT_TIMEOUT;
                        scheduleMessage(MSG_SCHEDULEFOR_NOTIFY, 0, msg.obj, 0);
                    }
                }
                break;
			case MSG_SCHEDULEFOR_NOTIFY:
				bssid = (String)msg.obj;
				Logger.logDebug("wf", "notifyResultCode bssid=" + bssid + " ----mResultCode=" + resultCode);
				// Clearing pending timeout and notify messages keeps this result from being
				// followed by a stale one.
				handler.removeMessages(MSG_TIMEOUT);
				handler.removeMessages(MSG_SCHEDULEFOR_NOTIFY);
                if (TextUtils.isEmpty(bssid)) break;
                if (!bssid.equals(wifiMonitor.getBssid())) break;
                String ssid = wifiMonitor.getSsid();
                if (TextUtils.isEmpty(ssid)) break;
                // A timeout is reported as a failure (4 becomes 3), matching the binder.
                int reportedCode = resultCode;
                if (reportedCode == RESULT_TIMEOUT) {
                    reportedCode = RESULT_FAIL;
                }

				if (checkPending) {
					Logger.logWarn("wf","showNotification");
					NotificationUtil.showNotification(WiFiService.this, bssid, ssid, reportedCode);
				}
				
				// The broadcast is sent on every notify that passes the bssid and ssid checks,
				// whether or not a notification was shown.
				Intent intent = new Intent("com.brivanix.wificlient.service.WiFiService.result");
				intent.putExtra("resultcode", reportedCode);
				intent.putExtra("bssid", bssid);
				Logger.logDebug("wf","notifyResultCode handleMessage resultCode="+resultCode+", bssid"+bssid);
				sendBroadcast(intent);
				break;
			}
			return true;
		}
	}
	
	/**
	 * Any pending message with the same what is removed first, so at most one of each kind waits
	 * in the queue. The new message is built before the removal and is not affected by it.
	 */
	private void scheduleMessage(int what, int arg1, Object obj, long delay) {
		Message m = handler.obtainMessage(what, arg1, 0, obj);
		handler.removeMessages(what);
		handler.sendMessageDelayed(m, delay);
	}
		
	final class ServiceBinder extends IWiFiService.Stub {
		@Override
		public final int getResultCode() throws RemoteException {
			Logger.logError("wf", "WF----mResultCode=" + resultCode);
			return resultCode == RESULT_TIMEOUT ? RESULT_FAIL
					: resultCode;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder object, and all of them read the same resultCode field.
		return new ServiceBinder();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Registering as a listener routes connect and disconnect events into onStart and onStop.
		wifiMonitor = WiFiMonitor.getInstance(this);
		wifiMonitor.addListener(this);
		handlerThread = new HandlerThread("WiFi");
		handlerThread.start();
		// The handler must exist before any scheduleMessage call, and it runs all messages on the
		// WiFi thread.
		handler = new Handler(handlerThread.getLooper(), new MessageCallback());
		if (wifiMonitor.isConnected()) { /* check in 250 ms */
			// A network already connected at creation is checked after 250 ms without showing a
			// notification.
			checkPending = false;
			scheduleMessage(MessageCallback.MSG_CHECK_NETWORK, 0, wifiMonitor.getBssid(), 250);
		}
	}

	@Override
	public void onDestroy() {
		// 取消监听
		wifiMonitor.removeListener(this);
		// quit discards messages still queued on the WiFi thread; probe threads already started
		// are separate threads and are not stopped here.
		handlerThread.quit();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			Logger.logInfo("wf", "-----onStartCommand-------" + intent.getAction());
			
			if("com.brivanix.wificlient.service.WiFiService.protal".equals(action)){
				String bssid;
				// protalaction 0, which is also the default when the extra is absent, stops portal
				// polling. Any other value starts it at once for the current network.
				int protalAction = intent.getIntExtra("protalaction", 0);
				if(protalAction == 0){
					handler.removeMessages(MessageCallback.MSG_DETECT_PROTAL);
				}else{
					bssid = wifiMonitor.getBssid();
					scheduleMessage(MessageCallback.MSG_DETECT_PROTAL, 0, bssid, 0);
				}
			}else if("com.brivanix.wificlient.service.WiFiService.check".equals(action)){
				Logger.logError("wf","--------wf-------na="+intent.getIntExtra("NA", -1));
				// A new check starts only when the last result is not OK and Wi-Fi is connected.
				// The reset to unset lets the new round's tasks record a fresh result.
				if(resultCode != RESULT_OK
					&& wifiMonitor.isConnected()){

					resultCode = RESULT_UNSET;
					checkPending = true;
					scheduleMessage(MessageCallback.MSG_CHECK_NETWORK, 0, wifiMonitor.getBssid(), 250);
				}
			}		
		}
		return super.onStartCommand(intent, flags, startId);
	}

	
	/*
	 * WiFiMonitor Listener
	 */
	@Override
	public final void onStart() {
		Logger.logDebug("wf","onWifiConnected------开始检测是否能够上网--------------");
		// Resetting to unset before scheduling lets the new round's probe tasks and timeout record
		// a result.
		resultCode = RESULT_UNSET;
		checkPending = true;
		/* check internet immediately */
		scheduleMessage(MessageCallback.MSG_CHECK_NETWORK, 0, wifiMonitor.getBssid(), 0);
	}
	
	@Override
	public final void onStop() {
		Logger.logDebug("wf","onWifiDisConnected");
		// Clears the result, removes the notification and cancels every pending message kind for
		// the lost network.
		resultCode = RESULT_UNSET;
		NotificationUtil.cancelNotification(this);
		handler.removeMessages(MessageCallback.MSG_DETECT_PROTAL);
		handler.removeMessages(MessageCallback.MSG_CHECK_NETWORK);
		handler.removeMessages(MessageCallback.MSG_SCHEDULEFOR_NOTIFY);
		handler.removeMessages(MessageCallback.MSG_TIMEOUT);
	}
}
