/*
 * Thin wrapper over android.util.Log. The untagged methods log under the fixed tag "linkme", while
 * the WithTag methods use the caller's tag.
 */
package com.sysaren.linkme.immutable.log;

import android.util.Log;

/**
 * 日志，输出到 android.util.Log
 */
public class Lg {

    private static final String TAG = "linkme";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Logs the throwable with an empty message so that its stack trace is still recorded.
     */
    public static void e(Throwable e) {
        Log.e(TAG, "", e);
    }

    public static void e(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    public static void w(Throwable e) {
        Log.w(TAG, e);
    }

    public static void dWithTag(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void iWithTag(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void vWithTag(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void wWithTag(String tag, String msg, Throwable e) {
        Log.w(tag, msg, e);
    }

    public static void eWithTag(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
