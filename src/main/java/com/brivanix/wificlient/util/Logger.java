/*
 * Prefixes each Android log message with the current thread's name and id, in the form [main-1],
 * so lines from different threads can be told apart. The four log methods differ only in level.
 */
package com.brivanix.wificlient.util;

import android.util.Log;

/**
 * 包含线程信息的一些 log
 *
 */
public final class Logger {

    /**
     * 获取当前线程的名称和 ID
     *
     * @return 返回当前线程信息
     */
    public static String threadInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(Thread.currentThread().getName()).append("-").append(Thread.currentThread().getId())
                .append("]");
        return sb.toString();
    }

    /**
     * 输出错误信息 log
     */
    public static void logError(String tag, String msg) {
        Log.e(tag, threadInfo() + msg);
    }

    /**
     * 输出警告信息 log
     */
    public static void logWarn(String tag, String msg) {
        Log.w(tag, threadInfo() + msg);
    }

    /**
     * 输出信息 log
     */
    public static void logInfo(String tag, String msg) {
        Log.i(tag, threadInfo() + msg);
    }

    /**
     * 输出调试信息 log
     */
    public static void logDebug(String tag, String msg) {
    	Log.d(tag, threadInfo() + msg);
    }
}
