/*
 * Sends tagged log calls to the Lg logger under one fixed tag, prefixing each message with the
 * calling class's simple name and line number. It also has print helpers that write to standard
 * output. The isDebug flag, set through setDebug, gates only the two print methods; d, e, i, w and
 * v always log.
 */
package com.sysaren.linkme.lib.bisflow.utils;

import com.sysaren.linkme.immutable.log.Lg;

public class DLog {
    public static boolean isDebug = true;
    private static final String logTag = "df-lg";

    public static void d(String msg) {
        Lg.dWithTag(logTag, callerPrefix() + msg);
    }

    public static void e(String msg, Throwable exception) {
        Lg.eWithTag(logTag, callerPrefix() + msg, exception);
    }

    public static void e(String msg) {
        Lg.eWithTag(logTag, callerPrefix() + msg, null);
    }

    public static void i(String msg) {
        Lg.iWithTag(logTag, callerPrefix() + msg);
    }


    public static void w(String msg) {
        Lg.wWithTag(logTag, callerPrefix() + msg, null);
    }

    public static void v(String msg) {
        Lg.vWithTag(logTag, callerPrefix() + msg);
    }


    public static void print(String format) {
        if (isDebug) {
            System.out.println(logTag + "\t" + format);
        }
    }

    public static void print(String format, Object... args) {
        if (isDebug) {
            System.out.printf(logTag + "\t" + format, args);
        }
    }

    // Builds "SimpleClassName[100000 + line] " for the calling frame.
    private static String callerPrefix() {
        String callerPrefixString = "";
        // The current thread's stack comes from the all-threads map, and index 5 is read as the
        // caller's frame. That holds only while callerPrefix is reached through one public DLog
        // method called directly by the caller; any other call depth names a different frame.
        StackTraceElement[] array = (StackTraceElement[]) Thread.getAllStackTraces().get(Thread.currentThread());
        if (array != null) {
            StackTraceElement element;
            if (array.length >= 6 && (element = array[5]) != null) {
                String[] classes = array[5].getClassName().split("\\.");
                callerPrefixString = classes[classes.length - 1] + "[" + (100000 + element.getLineNumber()) + "] ";
            }
        }

        return callerPrefixString;
    }

    public static void setDebug(boolean isDebug) {
        DLog.isDebug = isDebug;
    }
}
