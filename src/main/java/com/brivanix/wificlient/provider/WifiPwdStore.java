package com.brivanix.wificlient.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivanix.wificlient.LocationStore;
import com.brivanix.wificlient.bean.AccessPoint;
import com.brivanix.wificlient.net.WiFiPwdServer;

/**
 * Passwords by bssid and security: local ones (typed by the user) and shared ones ("crack", from
 * the backend).
 */
public final class WifiPwdStore {
    private static final String TABLE = "pwd";

    private static final class Helper extends SQLiteOpenHelper {
        final Context context;

        Helper(Context context) {
            super(context, "wifi_pwd.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (bssid TEXT NOT NULL, security INTEGER NOT NULL,"
                    + " crack INTEGER NOT NULL, password TEXT, PRIMARY KEY (bssid, security, crack))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static Helper helper;

    private static synchronized SQLiteDatabase db() {
        if (helper == null || helper.context != LocationStore.getContext()) {
            helper = new Helper(LocationStore.getContext());
        }
        return helper.getWritableDatabase();
    }

    private static String[] key(String bssid, int security, boolean crack) {
        return new String[] {bssid, String.valueOf(security), crack ? "1" : "0"};
    }

    public static synchronized void savePwd(String bssid, int security, String password, boolean crack) {
        ContentValues values = new ContentValues();
        values.put("bssid", bssid);
        values.put("security", security);
        values.put("crack", crack ? 1 : 0);
        values.put("password", password);
        db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored password, or null. */
    public static synchronized String getPwd(String bssid, int security, boolean crack) {
        Cursor cursor = db().query(TABLE, new String[] {"password"},
                "bssid = ? AND security = ? AND crack = ?", key(bssid, security, crack), null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The password the app keeps for this network: the local one, else the shared one, else null. */
    public static String getKeptPwd(String bssid, int security) {
        String password = getPwd(bssid, security, false);
        return password != null ? password : getPwd(bssid, security, true);
    }

    private static synchronized void deletePwd(String bssid, int security, boolean crack) {
        db().delete(TABLE, "bssid = ? AND security = ? AND crack = ?", key(bssid, security, crack));
    }

    public static boolean hasLocalPwd(String bssid, int security) {
        return getPwd(bssid, security, false) != null;
    }

    public static void deleteLocalPwd(String bssid, int security) {
        deletePwd(bssid, security, false);
    }

    /**
     * When a shared password is stored for this network, drops it, reports it wrong to the backend
     * and returns true; else false.
     */
    public static boolean reportWrongCrackPwd(AccessPoint ap) {
        String password = getPwd(ap.getBssid(), ap.getSecurity(), true);
        if (password == null) {
            return false;
        }
        deletePwd(ap.getBssid(), ap.getSecurity(), true);
        WiFiPwdServer.reportWrongPwd(ap, password);
        return true;
    }
}
