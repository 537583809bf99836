/*
 * Stand-in for the renamed request library's disk cache (see org.android.volley.Request). It
 * makes its folder when the queue starts; answers are not cached, so every request reaches the
 * server.
 */
package org.android.volley.toolbox;

import java.io.File;

public class d {
  private final File dir;

  public d(File dir, byte unused) {
    this.dir = dir;
  }

  /** Makes the cache folder. */
  public void a() {
    dir.mkdirs();
  }
}
