/*
 * Stand-in for the Umeng analytics service (renamed class b): no analytics server can be had, so
 * the page and event calls are only logged.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class b {
  /** A page is shown (onResume). */
  public static void b(Context context) {
  }

  /** A page is left (onPause). */
  public static void a(Context context) {
  }

  /** An event. */
  public static void a(Context context, String event) {
    Log.d("analytics", "event " + event);
  }
}
