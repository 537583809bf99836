/* Stand-in for the renamed request library's URL rewriter (see Request). */
package org.android.volley;

public interface p {
  /** Returns the URL to send a request for this URL to. */
  String a(String url);
}
