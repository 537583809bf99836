/*
 * Plain record of one stored job, filled by column name from a cursor's current row;
 * RequestManager uses its network, time, action, url, body and id to send it.
 */
package com.server.job;

import android.database.Cursor;

public final class Job {
  /**
   * columns:
   *
   * _id
   * action
   * net
   * max_retry
   * retry
   * time
   * url
   * body
   */

  public int action;
  public String body;
  public int id;
  public int maxRetry;
  public int network;
  public int retryCount;
  public long time;
  public String url;

  /**
   * The cursor must already be on a row and have every listed column; getColumnIndex returns -1
   * for a missing name.
   */
  public Job(Cursor cursor) {
    this.id = cursor.getInt(cursor.getColumnIndex("_id"));
    this.action = cursor.getInt(cursor.getColumnIndex("action"));
    this.network = cursor.getInt(cursor.getColumnIndex("net"));
    this.maxRetry = cursor.getInt(cursor.getColumnIndex("max_retry"));
    this.retryCount = cursor.getInt(cursor.getColumnIndex("retry"));
    this.time = cursor.getLong(cursor.getColumnIndex("time"));
    this.url = cursor.getString(cursor.getColumnIndex("url"));
    this.body = cursor.getString(cursor.getColumnIndex("body"));
  }
}
