/*
 * Writes booleans synchronously to the "vpnFLConfig" preferences, opened once with
 * MODE_MULTI_PROCESS from the application context and then held in a static field.
 */
package com.sysaren.linkme.lib.bisflow.fw;

import android.content.Context;
import android.content.SharedPreferences;

public class FloatWindowPrefs {

    private static String prefsName = "vpnFLConfig";
    private static SharedPreferences prefs;

    public static void saveBoolean(Context context, String key, boolean value) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        }

        prefs.edit().putBoolean(key, value).commit();
    }
}
