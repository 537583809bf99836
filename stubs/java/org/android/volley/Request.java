/*
 * Stand-in for the HTTP request library that this app uses under renamed classes
 * (org.android.volley.*). Written here from what com.server.RequestManager calls; no served package
 * has these names. A request is sent by a k queue through toolbox.a and an HttpURLConnection stack.
 */
package org.android.volley;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class Request<T> {
  /** Receives a successful answer. */
  public interface Listener<T> {
    void onResponse(T response);
  }

  /** Receives the failure of a request: an I/O error or an HTTP status outside 2xx. */
  public interface ErrorListener {
    void onError(Exception error);
  }

  private static volatile Map<String, String> defaultHeaders = Collections.emptyMap();

  private final int method;
  private final String url;
  private final ErrorListener errorListener;
  private volatile Object tag;
  private volatile boolean canceled;

  /** Sets the headers that every request sends. */
  public static void a(Map<String, String> headers) {
    Map<String, String> copy = new HashMap<String, String>();
    for (Map.Entry<String, String> e : headers.entrySet()) {
      if (e.getKey() != null && e.getValue() != null) copy.put(e.getKey(), e.getValue());
    }
    defaultHeaders = copy;
  }

  public static Map<String, String> getDefaultHeaders() {
    return defaultHeaders;
  }

  /** method: 0 GET, 1 POST. */
  protected Request(int method, String url, ErrorListener errorListener) {
    this.method = method;
    this.url = url;
    this.errorListener = errorListener;
  }

  public final int getMethod() {
    return method;
  }

  public final String getUrl() {
    return url;
  }

  public final void setTag(Object tag) {
    this.tag = tag;
  }

  public final Object getTag() {
    return tag;
  }

  public final void cancel() {
    canceled = true;
  }

  public final boolean isCanceled() {
    return canceled;
  }

  /** The body to send, or null. */
  public abstract byte[] getBody();

  /** Turns the answer's bytes into the listener's type and hands it on. */
  protected abstract void deliverResponse(byte[] data);

  final void deliverError(Exception error) {
    if (errorListener != null) errorListener.onError(error);
  }
}
