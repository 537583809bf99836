/*
 * Creates the on-disk SQLite database of queued jobs at version 1, with one table whose retry and
 * time columns start at 0.
 */
package com.server.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The queued request jobs, with the columns Job reads.
 */
public final class DbHelper extends SQLiteOpenHelper {
  static final String TABLE = "job";

  public DbHelper(Context context) {
    super(context, "server_jobs.db", null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, action INTEGER,"
        + " net INTEGER, max_retry INTEGER, retry INTEGER DEFAULT 0, time INTEGER DEFAULT 0,"
        + " url TEXT, body TEXT)");
  }

  /**
   * Empty, so a version above 1 would leave the existing table as it is.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
}
