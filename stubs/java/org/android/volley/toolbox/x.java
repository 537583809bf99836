/* Stand-in for the renamed request library's cache-folder helper (see org.android.volley.Request). */
package org.android.volley.toolbox;

import android.content.Context;

import java.io.File;

public final class x {
  /** The external cache folder, or null when there is none. */
  public static File a(Context context) {
    return context.getExternalCacheDir();
  }
}
