/* Stand-in for the renamed request library's network (see org.android.volley.Request). */
package org.android.volley.toolbox;

import java.io.IOException;

import org.android.volley.Request;

public class a {
  private final k stack;

  public a(k stack) {
    this.stack = stack;
  }

  /** Sends the request with the default headers and returns the answer's body. */
  public byte[] a(Request<?> request) throws IOException {
    return stack.a(request, Request.getDefaultHeaders());
  }
}
