/*
 * Stand-in for the renamed request library's request queue (see Request): worker threads take
 * requests in order, send them through the network and hand the answer to the request's listener
 * on the worker thread. A cancelled request hands on nothing.
 */
package org.android.volley;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class k {
  private final org.android.volley.toolbox.d cache;
  private final org.android.volley.toolbox.a network;
  private final int threads;
  private final BlockingQueue<Request<?>> queue = new LinkedBlockingQueue<Request<?>>();
  private final Set<Request<?>> current = Collections.synchronizedSet(new HashSet<Request<?>>());

  public k(org.android.volley.toolbox.d cache, org.android.volley.toolbox.a network, int threads) {
    this.cache = cache;
    this.network = network;
    this.threads = Math.max(1, threads);
  }

  /** Starts the worker threads. */
  public void a() {
    cache.a();
    for (int i = 0; i < threads; i++) {
      Thread worker = new Thread(new Runnable() {
        @Override
        public void run() {
          while (true) {
            Request<?> request;
            try {
              request = queue.take();
            } catch (InterruptedException e) {
              return;
            }
            perform(request);
          }
        }
      }, "request-" + i);
      worker.setDaemon(true);
      worker.start();
    }
  }

  private void perform(Request<?> request) {
    try {
      if (request.isCanceled()) return;
      byte[] data;
      try {
        data = network.a(request);
      } catch (Exception e) {
        q.b("request failed " + request.getUrl() + ": " + e);
        if (!request.isCanceled()) request.deliverError(e);
        return;
      }
      if (!request.isCanceled()) request.deliverResponse(data);
    } finally {
      current.remove(request);
    }
  }

  /** Adds a request to the queue. */
  public <T> Request<T> a(Request<T> request) {
    current.add(request);
    queue.add(request);
    return request;
  }

  /** Cancels every queued or running request whose tag is this one. */
  public void a(Object tag) {
    synchronized (current) {
      for (Request<?> request : current) {
        if (request.getTag() == tag) request.cancel();
      }
    }
  }
}
