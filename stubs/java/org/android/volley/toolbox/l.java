/*
 * Stand-in for the renamed request library's HttpURLConnection stack (see
 * org.android.volley.Request): the rewriter picks the URL; an answer outside 2xx is an error.
 */
package org.android.volley.toolbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.android.volley.Request;
import org.android.volley.p;

public class l implements k {
  private static final int TIMEOUT_MS = 10000;
  private final p rewriter;

  public l(p rewriter) {
    this.rewriter = rewriter;
  }

  @Override
  public byte[] a(Request<?> request, Map<String, String> headers) throws IOException {
    String url = rewriter != null ? rewriter.a(request.getUrl()) : request.getUrl();
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    try {
      conn.setConnectTimeout(TIMEOUT_MS);
      conn.setReadTimeout(TIMEOUT_MS);
      conn.setRequestMethod(request.getMethod() == 1 ? "POST" : "GET");
      for (Map.Entry<String, String> header : headers.entrySet()) {
        conn.setRequestProperty(header.getKey(), header.getValue());
      }
      byte[] body = request.getBody();
      if (body != null) {
        // HttpURLConnection sends a GET that has a body as a POST.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = conn.getOutputStream();
        out.write(body);
        out.close();
      }
      int status = conn.getResponseCode();
      if (status < 200 || status > 299) {
        throw new IOException("HTTP " + status + " for " + url);
      }
      InputStream in = conn.getInputStream();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int n;
      while ((n = in.read(buffer)) != -1) {
        bytes.write(buffer, 0, n);
      }
      in.close();
      return bytes.toByteArray();
    } finally {
      conn.disconnect();
    }
  }
}
