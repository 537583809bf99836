/*
 * Stores one request as a job through JobStore and, when the job's network type is available, runs
 * it at once through RequestManager.runJob; enqueueJob submits it to the manager's single-thread
 * executor.
 */
package com.server;

import com.server.db.JobStore;
import com.server.job.Job;
import com.server.util.NetworkUtils;

final class EnqueueTask implements Runnable {
  final RequestManager manager;
  private final int action;
  private final int net;
  private final int maxRetry;
  private final String url;
  private final String body;

  EnqueueTask(RequestManager manager, int network, String url, String body) {
    this.manager = manager;
    this.action = 0;
    this.net = network;
    this.maxRetry = 1;
    this.url = url;
    this.body = body;
  }

  @Override
  public final void run() {
    long jobid = JobStore.insert(action, net, maxRetry, url, body);
    // A negative id is treated as a failed insert, so nothing is run.
    if (jobid >= 0 && NetworkUtils.isNetworkAvailable(this.manager.context, net)) {
      Job job = JobStore.get((int) jobid);
      manager.runJob(job);
    }
  }
}
