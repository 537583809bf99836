/* Stand-in for the renamed request library's HTTP stack type (see org.android.volley.Request). */
package org.android.volley.toolbox;

import java.io.IOException;
import java.util.Map;

import org.android.volley.Request;

public interface k {
  /** Sends the request with these headers and returns the answer's body. */
  byte[] a(Request<?> request, Map<String, String> headers) throws IOException;
}
