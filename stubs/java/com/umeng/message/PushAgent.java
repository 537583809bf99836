/* Stand-in for the Umeng push service: no push server can be had, so nothing is sent. */
package com.umeng.message;

import android.content.Context;

public final class PushAgent {
  private static final PushAgent INSTANCE = new PushAgent();

  public static PushAgent getInstance(Context context) {
    return INSTANCE;
  }

  public void onAppStart() {
  }
}
