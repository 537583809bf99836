/*
 * Reads this app's own version code, version name and build channel from the package manager. On a
 * failed lookup each method returns 0 or null instead of throwing.
 */
package com.brivanix.wificlient.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * 应用相关辅助函数
 *
 * 获取应用版本代码，名称和渠道等。
 */
public final class AppVersion {

    /**
     * 获取应用版本代码
     *
     * @param ctx Context
     * @return 返回版本代码
     */
    public static int getVersionCode(Context ctx) {
        PackageManager pkgManager = ctx.getPackageManager();
        PackageInfo pkgInfo;
        try {
            // Flags 0 asks for no extra package data, because only the version fields are read.
            pkgInfo = pkgManager.getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("DmUtilVersion", e.getMessage());
            // 0 tells the caller that the package lookup failed.
            return 0;
        }
        return pkgInfo.versionCode;
    }//getVersionCode(Context ctx)


    /**
     * 获取应用版本名称
     *
     * @param ctx Context
     * @return 返回应用版本名称
     */
    public static String getVersionName(Context ctx) {
        PackageManager pkgManager = ctx.getPackageManager();
        PackageInfo pkgInfo;
        try {
            pkgInfo = pkgManager.getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("DmUtilVersion", e.getMessage());
            return null;
        }
        return pkgInfo.versionName;
    }//getVersionName(Context ctx)


    /**
     * 获取应用编译渠道
     *
     * @param context Context
     * @return 返回应用渠道
     */    
    public static String getChannel(Context context){
        String channel = null;

        String pkgName = context.getPackageName();
        try {
            PackageManager packageManager = context.getPackageManager();
            // GET_META_DATA is required; without it the metaData bundle is not filled in.
            ApplicationInfo info = packageManager.getApplicationInfo(pkgName,
                    PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            // The channel is the string stored under this meta-data key. Missing meta-data or any
            // other exception falls into the catch and leaves channel null.
            channel = bundle.getString("UMENG_CHANNEL");
        } catch (Exception e) {
            // 如果报错，就返回 null
            Log.w("DmUtilVersion", e.getMessage());
        }

        return channel;
    }//getChannel(Context context)

}
