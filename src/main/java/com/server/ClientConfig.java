/*
 * Holds client settings that RequestManager reads: an auth token, a default host, a server-list
 * URL, optional extra headers and a retry count, plus a global debug flag.
 */
package com.server;

import java.util.Map;

public final class ClientConfig {
  public static boolean debug = false;
  private String authToken;
  private String host;
  private String serverUrl;
  private Map<String, String> extraHeaders;
  /**
   * Starts at 2; the RequestManager constructor passes this value into its queue.
   */
  private int retryCount = 2;

  public final String getAuthToken() {
    return this.authToken;
  }

  public final void setAuthToken(String authToken) {
    this.authToken = authToken;
  }

  public final String getHost() {
    return this.host;
  }

  public final void setHost(String host) {
    this.host = host;
  }

  public final String getServerUrl() {
    return this.serverUrl;
  }

  public final int getRetryCount() {
    return this.retryCount;
  }

  public final Map<String, String> getExtraHeaders() {
    return this.extraHeaders;
  }
}
