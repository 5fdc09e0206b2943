/*
 * Shows a short toast for non-empty text and does nothing for null or empty strings.
 */
package com.sysaren.linkme.lib.bisflow.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 *         Toast
 */
public class ToastUtils {

    public static void toast(Context context, String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
