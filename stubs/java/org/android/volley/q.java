/* Stand-in for the renamed request library's log (see Request): b turns the debug lines on. */
package org.android.volley;

import android.util.Log;

public final class q {
  public static boolean b = false;

  /** A debug line, written only while b is set. */
  public static void b(String msg) {
    if (b) Log.d("Volley", msg);
  }

  /** An error line. */
  public static void c(String msg) {
    Log.e("Volley", msg);
  }
}
