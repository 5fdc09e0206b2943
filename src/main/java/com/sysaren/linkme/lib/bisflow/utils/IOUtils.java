/*
 * Turns input streams into strings, either whole as UTF-8 or keeping only matching lines. It also
 * closes sockets and other closeables while swallowing any failure. Neither read method closes the
 * stream it is given, and read errors are printed rather than thrown.
 */
package com.sysaren.linkme.lib.bisflow.utils;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;

public class IOUtils {
    /**
     * 将一个输入流转换为UTF-8字符串
     *
     * @param inStream 输入流
     */
    public static String inputStreamToString(InputStream inStream) {
        // All raw bytes are collected first and decoded once at the end, so a multi-byte UTF-8
        // character split across two 1024-byte reads is still decoded intact. On an IOException
        // the method returns "" and drops whatever was read.
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        String result = "";
        try {
            while ((len = inStream.read(buffer)) != -1) {
                outSteam.write(buffer, 0, len);
            }
            result = outSteam.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将一个输入流转换为字符串，只保留包含filter的非空行
     */
    public static String inputStreamToStringAndFilter(InputStream inputStream, String filter) {
        // This InputStreamReader uses the platform default charset, not the UTF-8 used by
        // inputStreamToString.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        String line;
        String lineSeparator = System.getProperty("line.separator");
        try {
            while ((line = reader.readLine()) != null) {
                // Empty lines and lines without the filter are skipped, and kept lines are joined
                // by the system line separator with none after the last. With filter x, the lines
                // a-x, b, c-x give "a-x" and "c-x" joined by the separator. On an IOException the
                // lines kept so far are returned.
                if (!"".equals(line) && line.contains(filter)) {
                    if (sb.length() != 0) sb.append(lineSeparator);
                    sb.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Each overload closes a non-null argument and logs any exception instead of throwing it; a
     * null argument is ignored.
     */
    public static void safeClose(Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (Exception e) {
            DLog.e("safeClose Exception ", e);
        }
    }

    public static void safeClose(Socket closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (Exception e) {
            DLog.e("safeClose Exception ", e);
        }
    }

    public static void safeClose(LocalSocket closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (Exception e) {
            DLog.e("safeClose Exception ", e);
        }
    }

    public static void safeClose(LocalServerSocket closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (Exception e) {
            DLog.e("safeClose Exception ", e);
        }
    }
}
