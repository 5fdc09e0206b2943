/*
 * Reads network and operator details from the platform's telephony and connectivity services.
 * Operator code strings are mapped to "YD", "LT" or "DX" by one shared private switch, so the
 * network-side and SIM-side lookups use the same table.
 */
package com.sysaren.linkme.immutable.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.sysaren.linkme.immutable.Environment;

/**
 * 设备网络及运营商信息
 */
public class AppUtil {

    /** 当前联网SIM卡的IMSI，取不到时为空串 */
    public static String getImsiOfNetworking(Context context, String phoneNum) {
        // Any exception, such as a missing permission, yields an empty string instead of
        // propagating.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both lead to false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // All three must hold: an active network, of Wi-Fi type, and currently connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
    }

    /**
     * Returns the fixed channel from Environment.getChannel.
     */
    public static String getChannelName(Context context) {
        return Environment.getChannel();
    }

    /** 当前联网的运营商：DX / LT / YD，未知为空串 */
    public static String getNetWorkProviderName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return providerOfOperator(tm.getNetworkOperator());
    }

    /** SIM卡的运营商：DX / LT / YD，未知为空串 */
    public static String getProvidersName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return providerOfOperator(tm.getSimOperator());
    }

    /**
     * Exact string match on the operator code. Null, empty or unlisted codes such as "46004" give
     * an empty string.
     */
    private static String providerOfOperator(String operator) {
        if (operator == null) {
            return "";
        }
        switch (operator) {
            case "46000":
            case "46002":
            case "46007":
                return "YD";
            case "46001":
            case "46006":
                return "LT";
            case "46003":
            case "46005":
            case "46011":
                return "DX";
            default:
                return "";
        }
    }
}
