/*
 * Stand-in for Tencent Mars xlog's Log (no registry serves it). The app calls only
 * appenderFlush and appenderClose before its process ends; the log itself goes to
 * android.util.Log, whose output is flushed by the system, so both only note the call.
 */
package com.tencent.mars.xlog;

public class Log {

    public static void appenderFlush(boolean isSync) {
        android.util.Log.i("xlog", "appenderFlush " + isSync);
    }

    public static void appenderClose() {
        android.util.Log.i("xlog", "appenderClose");
    }
}
