/*
 * Singleton that builds a request queue with default headers and a disk cache, sends relative URLs
 * through UrlRewriter, and keeps deferred jobs in JobStore. init must run before getInstance; the
 * constructor also submits a FlushTask, so stored jobs are replayed at start-up. Jobs are inserted
 * and replayed on one single-thread executor, so EnqueueTask and FlushTask run one after another.
 * Host rules are fetched from the config's server URL, cached in SharedPreferences, and compiled
 * into hostRules, which resolveUrl matches against each relative path.
 */
package com.server;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.server.db.DbHelper;
import com.server.db.JobStore;
import com.server.job.Job;
import com.server.util.NetworkUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.android.volley.Request;
import org.android.volley.k;
import org.android.volley.p;
import org.android.volley.q;
import org.android.volley.toolbox.f;
import org.android.volley.toolbox.l;
import org.android.volley.toolbox.r;
import org.android.volley.toolbox.v;
import org.android.volley.toolbox.x;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * main class
 */
public class RequestManager {
  public static String TAG = RequestManager.class.getSimpleName();

  Context context;
  private k requestQueue;
  private static RequestManager instance = null;
  ClientConfig config;

  /**
   * Maps compiled path regexes to host prefixes; loops and rebuilds also lock on the map itself,
   * because a synchronized map does not guard iteration.
   */
  Map<Pattern, String> hostRules = Collections.synchronizedMap(new HashMap<Pattern, String>());
  /**
   * Gets this manager so it can call loadServers and resolveUrl for URLs without a scheme.
   */
  p urlRewriter = new UrlRewriter(this);
  SharedPreferences prefs;
  private DbHelper dbHelper;
  private ExecutorService executor;
  private String deviceId;

  /**
   * Headers are set and the queue is built before flushJobs, because FlushTask sends jobs through
   * add, which needs requestQueue.
   */
  private RequestManager(Context ctx, ClientConfig cfg) {
    context = ctx;
    config = cfg;
    dbHelper = new DbHelper(ctx);
    prefs = ctx.getSharedPreferences("__config_servers", Context.MODE_PRIVATE);
    q.b = ClientConfig.debug;
    Map<String, String> headers = new HashMap<String, String>();
    // getDeviceId runs after context is assigned, since it returns null while context is null.
    headers.put("Authorization", cfg.getAuthToken());
    headers.put("X-DevId", getDeviceId());
    NetworkInfo ni = NetworkUtils.getNetworkInfo(ctx);
    // The network type is read once here, for example WIFI, or NONE when disconnected or unknown;
    // later changes do not update this header.
    headers.put("X-Network", ni != null && ni.isConnected() ? ni.getTypeName() : "NONE");
    headers.put("X-VC", String.valueOf(NetworkUtils.getVersionCode(ctx)));
    Map<String, String> extras = cfg.getExtraHeaders();
    if (extras != null) {
      // Extra headers are added last, so they replace a default of the same name, such as
      // Authorization.
      headers.putAll(extras);
    }
    Request.a(headers);

    executor = Executors.newSingleThreadExecutor();
    int retryCount = cfg.getRetryCount();
    String cachePath;
    // internal cache dir when external storage is unmounted and removable, or has no cache dir
    if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
        && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? Environment.isExternalStorageRemovable() : true)) {
      cachePath = null;
    } else {
      // If x.a returns null, cachePath stays null and the internal cache directory is used below.
      File file = x.a(ctx);
      cachePath = file != null ? file.getPath() : null;
    }

    if (cachePath == null) {
      cachePath = ctx.getCacheDir().getPath();
    }

    // Whichever base directory was chosen, the cache goes in its volley subdirectory.
    File cacheDir = new File(cachePath + File.separator + "volley");
    org.android.volley.toolbox.k stack;
    // Both branches get urlRewriter, so URL rewriting does not depend on the SDK level.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      stack = new l(urlRewriter);
    } else {
      stack = new f(urlRewriter);
    }
    org.android.volley.toolbox.a network = new org.android.volley.toolbox.a(stack);
    requestQueue = new k(new org.android.volley.toolbox.d(cacheDir, (byte) 0), network, retryCount);
    requestQueue.a();
    flushJobs();
  }

  /**
   * initialize; required before getInstance
   */
  public static void init(Context ctx, ClientConfig cfg) {
    // JobStore is set up before the constructor runs, because the constructor submits a FlushTask
    // that calls JobStore.getAll.
    JobStore.init(ctx);
    instance = new RequestManager(ctx, cfg);
  }

  /**
   * call init first!!
   */
  public static synchronized RequestManager getInstance() {
    // Only logs when init has not run; the caller still gets null.
    if (instance == null) {
      Log.e(TAG, "must call setup first!");
    }
    return instance;
  }

  @SuppressLint({"NewApi", "DefaultLocale" })
  final public String getDeviceId() {
    // Cached after the first build, so the phone and wifi lookups happen once per instance.
    if (deviceId != null) return deviceId;
    if (context == null) return null;
    String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    String mac = "";
    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
      mac = wifiManager.getConnectionInfo().getMacAddress();
      // Normalised, e.g. aa:bb:cc:dd:ee:ff becomes AABBCCDDEEFF.
      if (mac != null) mac = mac.toUpperCase().replaceAll(":", "").replaceAll("\\.", "");
    }
    if (imei != null) {
      imei = imei.toUpperCase();
    }
    // Either part may be missing; with no IMEI the id is just the MAC digits.
    String deviceId = (imei != null ? imei : "") + (mac != null ? mac : "");
    if (TextUtils.isEmpty(deviceId)) {
      deviceId = "KY" + Build.MODEL;
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) deviceId += Build.SERIAL;
    }
    this.deviceId = deviceId;
    return deviceId;
  }

  /**
   * Fetches the server list at most every 10 minutes after a failed fetch and every 6 hours after
   * a success. It then rebuilds hostRules from the stored JSON when a fetch succeeded or when the
   * rules are still empty; e.g. a success 2 hours ago with rules loaded returns without any work.
   */
  void loadServers() {
    boolean toLoad = false;
    // With no stored time lastTime is 0, so diff is huge and the first call fetches.
    long lastTime = prefs.getLong("last_req_time", 0);
    boolean lastSucc = prefs.getBoolean("last_req_succ", false);
    long diff = System.currentTimeMillis() - lastTime;
    if (!lastSucc && diff > 10 * 60 * 1000L) {
      toLoad = true;
    } else if (lastSucc && diff > 6 * 3600 * 1000L) {
      toLoad = true;
    }

    if (toLoad) {
      SharedPreferences.Editor editor = prefs.edit();
      v<String> future = v.a();
      r request = new r(config.getServerUrl(), future, future);
      // The URL is the server URL itself, which UrlRewriter.a passes through or prefixes with the
      // host, so loadServers is not entered again.
      add(request);
      boolean succ = false;
      try {
        String servers = future.get();
        editor.putString("servers", servers);
        succ = true;
      } catch (final Exception e) {
        q.c("loadServers " + e);
      }
      // Time and outcome are stored even on failure, so after a failed fetch the next try waits 10
      // minutes.
      editor.putLong("last_req_time", System.currentTimeMillis());
      editor.putBoolean("last_req_succ", succ);
      editor.commit();
      // From here toLoad means a new list was stored and must be parsed.
      toLoad = succ;
    }

    // Parsing is skipped when nothing new was fetched and rules exist; an empty map, as after a
    // restart, is rebuilt from the stored list.
    if (!toLoad && !hostRules.isEmpty()) {
      return;
    }
    String servers = prefs.getString("servers", "");
    if (!TextUtils.isEmpty(servers)) {
      synchronized (hostRules) {
        // Clearing first means a JSON error partway through leaves only the rules parsed before
        // it.
        hostRules.clear();
        try {
          JSONObject map = new JSONObject(servers);
          Iterator<String> keys = map.keys();
          while (keys.hasNext()) {
            String regex = keys.next();
            String prefix = map.getString(regex);
            Pattern pattern = Pattern.compile(regex);
            hostRules.put(pattern, prefix);
          }
        } catch (JSONException ignore) {
        }
      }
    }
  }

  String resolveUrl(String url) {
    synchronized (hostRules) {
      for (Map.Entry<Pattern, String> entry : hostRules.entrySet()) {
        Matcher matcher = entry.getKey().matcher(url);
        // matches needs the whole path to fit the pattern, not just its start.
        if (matcher.matches()) {
          return "https://" + entry.getValue() + url;
        }
      }
    }

    return "https://" + config.getHost() + url;
  }

  public final ClientConfig getConfig() {
    return config;
  }

  public final void add(Request<?> request) {
    requestQueue.a(request);
  }

  /**
   * Cancels queued requests by tag.
   */
  public final void cancel(Object tag) {
    requestQueue.a(tag);
  }

  /**
   * enqueue tasks
   *
   * @param network required network type
   * @param url request url
   * @param body request body
   */
  public final void enqueueJob(int network, String url, String body) {
    // Returns at once; the insert and any immediate send happen later on the executor thread.
    executor.execute(new EnqueueTask(this, network, url, body));
  }

  /**
   * flush all pending requests
   */
  public final void flushJobs() {
    executor.execute(new FlushTask());
  }

  /**
   * Sends the job and waits for the result; returns false only when the send fails, which also
   * marks the job failed. A job skipped because its network is missing or because less than 10
   * seconds have passed since its time stays stored and returns true.
   */
  boolean runJob(Job job) {
    if (NetworkUtils.isNetworkAvailable(context, job.network)
        // 10 seconds interval
        && System.currentTimeMillis() - job.time >= 10 * 1000L) {
      v<String> future = v.a();
      r request = new r(job.action, job.url, future, future);
      request.c(job.body);
      add(request);
      try {
        future.get();
        // The job is deleted only after a successful result, so if the process dies first the job
        // is kept for the next flush.
        JobStore.delete(job.id);
      } catch (Exception e) {
        q.b("doJob " + e.getMessage());
        JobStore.markFailed(job);
        return false;
      }
    }

    return true;
  }

  /**
   * Replays stored jobs in the order of JobStore.getAll and stops at the first failed send,
   * leaving later jobs for the next flush.
   */
  private final class FlushTask implements Runnable {
    @Override
    public final void run() {
      List<Job> jobs = JobStore.getAll();
      if (!jobs.isEmpty()) {
        for (Job job : jobs) {
          if (!runJob(job)) {
            break;
          }
        }
      }
    }
  }
}
