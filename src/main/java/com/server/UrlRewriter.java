/*
 * Rewrites request URLs: absolute http or https URLs pass through, and relative paths go to the
 * configured host or to the host chosen by resolveUrl.
 */
package com.server;

import android.text.TextUtils;

import org.android.volley.p;

final class UrlRewriter implements p {

  final RequestManager manager;

  UrlRewriter(RequestManager manager) {
    this.manager = manager;
  }

  @Override
  public final String a(String url) {
    if (url.startsWith("http://") || url.startsWith("https://")) {
      return url;
    }

    String serverUrl = this.manager.config.getServerUrl();
    // Requests for the server list take this branch, so its fetch does not call loadServers again.
    if (TextUtils.isEmpty(serverUrl) || url.startsWith(serverUrl)) {
      return "https://" + this.manager.config.getHost() + url;
    } else {
      this.manager.loadServers();
      return this.manager.resolveUrl(url);
    }
  }
}
