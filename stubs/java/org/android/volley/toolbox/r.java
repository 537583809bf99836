/* Stand-in for the renamed request library's string request (see org.android.volley.Request). */
package org.android.volley.toolbox;

import java.nio.charset.StandardCharsets;

import org.android.volley.Request;

public class r extends Request<String> {
  private final Listener<String> listener;
  private volatile String body;

  public r(String url, Listener<String> listener, ErrorListener errorListener) {
    this(0, url, listener, errorListener);
  }

  public r(int method, String url, Listener<String> listener, ErrorListener errorListener) {
    super(method, url, errorListener);
    this.listener = listener;
  }

  /** Sets the body to send. */
  public void c(String body) {
    this.body = body;
  }

  @Override
  public byte[] getBody() {
    return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
  }

  @Override
  protected void deliverResponse(byte[] data) {
    if (listener != null) listener.onResponse(new String(data, StandardCharsets.UTF_8));
  }
}
