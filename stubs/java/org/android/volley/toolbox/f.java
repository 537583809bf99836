/* Stand-in for the renamed request library's stack for old Android versions: the same as l. */
package org.android.volley.toolbox;

import org.android.volley.p;

public class f extends l {
  public f(p rewriter) {
    super(rewriter);
  }
}
