package com.server.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.server.job.Job;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the request jobs until they are sent. A new job's time is 0, so it runs at once; a failed
 * one counts a retry, takes the time of the failure and is dropped once past its maxRetry.
 */
public final class JobStore {
  private static DbHelper helper;

  public static synchronized void init(Context context) {
    helper = new DbHelper(context.getApplicationContext());
  }

  private static SQLiteDatabase db() {
    return helper.getWritableDatabase();
  }

  /** Returns the new job's id, or -1. */
  public static synchronized long insert(int action, int net, int maxRetry, String url, String body) {
    ContentValues values = new ContentValues();
    values.put("action", action);
    values.put("net", net);
    values.put("max_retry", maxRetry);
    values.put("url", url);
    values.put("body", body);
    return db().insert(DbHelper.TABLE, null, values);
  }

  public static synchronized Job get(int id) {
    Cursor cursor = db().query(DbHelper.TABLE, null, "_id = ?", new String[] {String.valueOf(id)},
        null, null, null);
    try {
      return cursor.moveToFirst() ? new Job(cursor) : null;
    } finally {
      cursor.close();
    }
  }

  public static synchronized List<Job> getAll() {
    List<Job> jobs = new ArrayList<Job>();
    Cursor cursor = db().query(DbHelper.TABLE, null, null, null, null, null, "_id");
    try {
      while (cursor.moveToNext()) {
        jobs.add(new Job(cursor));
      }
    } finally {
      cursor.close();
    }
    return jobs;
  }

  public static synchronized void delete(int id) {
    db().delete(DbHelper.TABLE, "_id = ?", new String[] {String.valueOf(id)});
  }

  public static synchronized void markFailed(Job job) {
    job.retryCount++;
    job.time = System.currentTimeMillis();
    if (job.retryCount > job.maxRetry) {
      delete(job.id);
      return;
    }
    ContentValues values = new ContentValues();
    values.put("retry", job.retryCount);
    values.put("time", job.time);
    db().update(DbHelper.TABLE, values, "_id = ?", new String[] {String.valueOf(job.id)});
  }
}
