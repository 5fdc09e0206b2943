/*
 * Static Android helpers for the flow library. They read device, SIM, Wi-Fi and mobile-data state,
 * switch Wi-Fi or mobile data, sort a phone number into a carrier by its prefix, and build the
 * strings sent with VPN and attest requests. Many methods reach framework methods by reflection;
 * when the call throws, they log through DLog and fall back to false, an empty string, -1 or null.
 * getVpnAuthJson builds the VPN JSON through getVpnType and buildVpnAuthItem. getAttestValue
 * builds its string through getSignatureMd5, bytesToHexString and appendHexByte. Several methods
 * only write values to the log, and the class keeps no mutable state between calls.
 */
package com.sysaren.linkme.lib.bisflow.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.AppUtil;
import com.sysaren.linkme.lib.bisflow.bean.NetWorkState;
import com.sysaren.linkme.lib.bisflow.config.AppGlobalConfig;
import com.sysaren.linkme.lib.bisflow.config.AppUrlConfig;
import com.sysaren.linkme.lib.bisflow.constant.FlowLibConstants;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint check on reading hardware identifiers, which getDeviceId and the
 * TelephonyProperties lookups do.
 */
@SuppressLint("HardwareIds")
public class AppUtils {
    /**
     * Returns the app's Linux uid as a decimal string, or an empty string when the package is not
     * installed or the lookup throws.
     */
    public static String getUidWithPackageName(Context context, String pkgName) {
        String result = "";
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            result = String.valueOf(applicationInfo.uid);
        } catch (Exception e) {
            Lg.e("Exception ", e);
        }
        return result;
    }

    /**
     * md5签名信息
     */

    private static String getSignatureMd5(Context context) {
        // Digests only the first signing certificate with MD5 and formats it with
        // bytesToHexString. Returns null if any step throws, for example when no signature is
        // present.
        String md5 = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(signatures[0].toByteArray());
            md5 = bytesToHexString(digest.digest());
        } catch (Exception e) {
            DLog.e("AppUtil\tGET_SIGNATURES failed ", e);
        }
        return md5;
    }

    /**
     * Formats each byte as two uppercase hex digits joined by colons, so {0x0A, 0xFF} gives
     * "0A:FF". An empty array gives an empty string.
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuffer md5Str = new StringBuffer();
        int digital;
        int bytesLen = bytes.length;
        for (int i = 0; i < bytesLen; i++) {
            digital = bytes[i];
            appendHexByte((byte) digital, md5Str);
            // Only the last byte gets no separator after it.
            if (i < bytesLen - 1) {
                md5Str.append(":");
            }
        }
        return md5Str.toString();
    }

    /**
     * Builds one entry of the VPN auth array: the package configured for the given type plus the
     * flow fingerprint from AppUrlConfig. A type other than apps or global puts an empty package.
     */
    private static JSONObject buildVpnAuthItem(int type) throws JSONException {
        JSONObject item = new JSONObject();
        item.put(FlowLibConstants.VPN_PACKAGE, AppUtils.getVpnType(type));
        item.put(FlowLibConstants.VPN_FINGER, AppUrlConfig.getVPNFlowFingerPrint());
        return item;
    }

    private static void appendHexByte(byte info, StringBuffer buffer) {
        char digitMap[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        // Masking before the shift keeps a negative byte's sign extension out of the index. For
        // (byte) -1, high and low are both 15, giving "FF".
        int high = (info & 0xf0) >> 4;
        int low = info & 0x0f;
        buffer.append(digitMap[high]);
        buffer.append(digitMap[low]);
    }

    /**
     * Rejects an SSID that is empty or contains "0x" in any letter case. getWiFiState and
     * isWiFiSwitchOpen treat a rejected SSID as not connected.
     */
    private static boolean isValidSsid(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        String lowerCaseSsid = ssid.toLowerCase(Locale.getDefault());
        if (lowerCaseSsid.contains("0x")) {
            return false;
        }
        return true;
    }

    /**
     * 检测悬浮球权限
     */

    public static boolean checkFloatingWindowPermission(Activity activity) {
        try {
            // Below API 23 overlay permission needs no runtime grant, so true is returned at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(activity)) {
                    ToastUtils.toast(activity, "当前无悬浮球权限，请授权！");
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    Uri uri = Uri.parse("package:" + activity.getPackageName());
                    intent.setData(uri);
                    // Opens the system overlay settings screen for this package; the activity's
                    // onActivityResult later receives OVERLAY_PERMISSION_REQ_CODE. False is
                    // returned now because the grant is not yet known.
                    activity.startActivityForResult(intent, FlowLibConstants.OVERLAY_PERMISSION_REQ_CODE);
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            DLog.e("Exception ", e);
            // Any exception, including one from the toast or the launch, counts as no permission.
            return false;
        }
    }

    public static int convertInetAddressToInt(InetAddress addr) {
        byte[] tmp = addr.getAddress();
        return (tmp[3] & 0xff) << 24 | (tmp[2] & 0xff) << 16 | (tmp[1] & 0xff) << 8 | (tmp[0] & 0xff);
    }

    /**
     * Resolves a literal or a host name, possibly through DNS, and packs it in the same
     * low-byte-first order as convertInetAddressToInt. Returns -1 for a null or empty name or when
     * resolution fails.
     */
    public static int convertIpToInt(String hostName) {
        int result = -1;
        if (hostName == null || "".equals(hostName)) {
            return result;
        }
        DLog.i("hostName " + hostName);
        InetAddress address = null;
        try {
            address = InetAddress.getByName(hostName);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        if (address == null) {
            DLog.i("convertIpToInt hostName is error ");
            return result;
        }
        DLog.i("convertIpToInt hostAddress : " + address.getHostAddress());
        DLog.i("convertIpToInt Address : " + Arrays.toString(address.getAddress()));
        byte[] lRouterNet = address.getAddress();
        result = (lRouterNet[0] & 0xff)
                | (lRouterNet[3] & 0xff) << 24
                | (lRouterNet[2] & 0xff) << 16
                | (lRouterNet[1] & 0xff) << 8;

        DLog.i("convertIpToInt : " + result);
        return result;
    }


    /**
     * nextInt(2000) yields 0 to 1999, so the port lies between 3000 and 4999; a new Random is made
     * on each call.
     */
    public static int createRandomLocalPort() {
        Random rand = new Random();
        int localPort = rand.nextInt(2000) + 3000;
        return localPort;
    }

    /**
     * Only logs the Build constants; nothing is returned.
     */
    public static void getAllBuildInfo() {
        DLog.i("ID " + Build.ID);
        DLog.i("PRODUCT " + Build.PRODUCT);
        DLog.i("BRAND " + Build.BRAND);
        DLog.i("BOARD " + Build.BOARD);
        DLog.i("BOOTLOADER " + Build.BOOTLOADER);
        DLog.i("DEVICE " + Build.DEVICE);
        DLog.i("DISPLAY " + Build.DISPLAY);
        DLog.i("HARDWARE " + Build.HARDWARE);
        DLog.i("MODEL " + Build.MODEL);
        DLog.i("SERIAL " + Build.SERIAL);
        DLog.i("TAGS " + Build.TAGS);
        DLog.i("TIME " + Build.TIME);
        DLog.i("USER " + Build.USER);
    }

    /**
     * Looks the class up by name and hands it to the dump helpers. A missing class or any other
     * exception is only logged.
     */
    public static void getAllConnectivityService() {
        try {
            Class clazz = Class.forName("com.android.server.ConnectivityService");
            getAllMethods(clazz);
            getAllFieldsValue(clazz);
        } catch (Exception e) {
            DLog.e("AppUtil\tgetAllConnectivityService Exception", e);
        }
    }

    /**
     * Logs every field declared on the object's runtime class, forcing access; inherited fields
     * are not included. A field that cannot be read is skipped without logging, so the loop
     * continues.
     */
    public static void getAllFieldsValue(Object object) {
        if (object == null) {
            DLog.i("object is null");
            return;
        }
        DLog.i(object.getClass().getName());
        Field[] fields = object.getClass().getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                DLog.i(field.getName() + "\t" + field.get(object));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Invokes each method declared on the runtime class with no arguments and logs the result.
     * Methods that need parameters, throw, or return null fail in the call or in toString and are
     * skipped silently.
     */
    public static void getAllMethods(Object object) {
        if (object == null) {
            DLog.i("object is null");
            return;
        }
        DLog.i(object.getClass().getName());
        Method[] methods = object.getClass().getDeclaredMethods();
        for (Method method : methods) {
            try {
                method.setAccessible(true);
                DLog.i(method.getName() + "\t" + method.invoke(object).toString());
            } catch (Exception e) {
            }
        }
    }

    public static void getAllWiFiList(Context context) {
        WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getScanResults returns the results of the last scan; this method starts no new scan.
        List<ScanResult> WiFiList = mWifiManager.getScanResults();
        DLog.i("WiFiList is Empty" + WiFiList.isEmpty());
        for (ScanResult sr : WiFiList) {
            DLog.i("sr : " + sr.SSID + "\t" + sr.BSSID + "\t" + sr.frequency);
        }
    }

    /**
     * Returns every installed application together with its meta-data, as PackageManager lists
     * them.
     */
    public static List<ApplicationInfo> getApplicationInfos(Context context) {
        PackageManager pkgManager = context.getPackageManager();
        List<ApplicationInfo> packages = pkgManager.getInstalledApplications(PackageManager.GET_META_DATA);
        return packages;
    }

    /**
     * Builds the attest string: a fixed package name, optionally joined with the signature MD5,
     * then encoded and stripped of whitespace. Returns an empty string on failure or when the
     * encoding is empty.
     */
    public static String getAttestValue(Context context) {
        //生成签名
        String attestValue = "";
        try {
            String pgName = "com.pingan.freeflowplugin";
            //stg environment no need add sign md5
            if (!"stg".equals(AppUrlConfig.getPluginEnvironment())) {
                // If the MD5 lookup failed, string concatenation appends the text "null" after the
                // separator.
                pgName += "|" + getSignatureMd5(context);
            }
            // Encodes with DesUtils using the key AppGlobalConfig returns for "stg"; the next
            // lines strip any whitespace from the encoded text.
            String att = DesUtils.encode(pgName, AppGlobalConfig.getAttestKey("stg"));
            if (!TextUtils.isEmpty(att)) {
                attestValue = att.replaceAll("\\s", "");
                DLog.i("包名＋签名MD5 ＝ " + pgName);
            }
        } catch (Exception e) {
            DLog.e("AppUtil\tgetAttestValue error", e);
        }
        DLog.i("attestValue--" + attestValue);
        return attestValue;
    }

    /**
     * Dumps the ConnectivityManager instance's declared fields and the results of its
     * zero-argument methods to the log.
     */
    public static void getConnectivityManagerAllProperties(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            getAllFieldsValue(cm);
            getAllMethods(cm);
        } catch (Exception e) {
            DLog.e("AppUtil\tAllProperties Exception", e);
        }
    }

    /**
     * Maps a null device id to an empty string, so a value is always returned in place of null.
     */
    public static String getDeviceId(Context context) {

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        if (deviceId == null) {
            return "";
        } else {
            return deviceId;
        }
    }

    /**
     * Only SIM_STATE_ABSENT and SIM_STATE_UNKNOWN count as no SIM. Every other state, such as PIN
     * required or ready, counts as present.
     */
    public static boolean getHasSIM(Context context) {

        boolean hasSIM = true;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        int simState = telephonyManager.getSimState();

        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                hasSIM = false;
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                hasSIM = false;
                break;
        }

        DLog.i("AppUtil\t" + (hasSIM ? "有SIM卡" : "无SIM卡"));

        return hasSIM;
    }

    /**
     * On devices whose brand is exactly "Xiaomi", reads the mobile-data setting by reflection and
     * returns it. Otherwise, or if reflection throws, returns whether the active network is a
     * connected, available mobile network.
     */
    public static boolean getMobileDataEnable(Context context) {

        boolean mobileDataEnabled = false; // Assume disabled

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (android.os.Build.BRAND.equals("Xiaomi")) {
            try {
                Class cmClass = connectivityManager.getClass();
                Method method = cmClass.getMethod("getMobileDataEnabled");
                mobileDataEnabled = (Boolean) method.invoke(connectivityManager);
                DLog.i(method.getReturnType().getName() + "\t" + method.getName() + "\t" + mobileDataEnabled);
                return mobileDataEnabled;
            } catch (Exception e) {
                DLog.e("AppUtil\tgetMobileDataEnabled Exception", e);
            }
        } else {
            DLog.i("BRAND " + android.os.Build.BRAND);
        }


        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

        if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_MOBILE
                && netInfo.isConnected() && netInfo.isAvailable()) {
            mobileDataEnabled = true;
        }

        return mobileDataEnabled;
    }

    /**
     * Reads the active link quality object by reflection and dumps its fields and method results.
     * A null result logs nothing, and exceptions are only printed.
     */
    public static void getMobileLinkQualityInfo(ConnectivityManager connectivityManager) {
        try {
            Method method = connectivityManager.getClass().getDeclaredMethod("getActiveLinkQualityInfo");
            Object result = method.invoke(connectivityManager);
            if (result != null) {
                getAllFieldsValue(result);
                getAllMethods(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills pm with package to uid and um with uid to package for every installed app, then logs
     * the elapsed milliseconds. Packages that share a uid overwrite each other in um, so the last
     * one listed wins.
     */
    public static void getPackageAndUid(Context context, Map<String, String> pm, Map<String, String> um) {
        long startTime = System.currentTimeMillis();
        List<ApplicationInfo> applicationInfoList = AppUtils.getApplicationInfos(context);
        for (ApplicationInfo appInfo : applicationInfoList) {
            um.put(String.valueOf(appInfo.uid), appInfo.packageName);
            pm.put(appInfo.packageName, String.valueOf(appInfo.uid));
        }
        long endTime = System.currentTimeMillis();
        DLog.i("initParams uid-package speed " + (endTime - startTime));
    }

    /**
     * Sorts an 11-character number into a carrier by its first three digits, using the prefix
     * table. Any other length, an empty value or an unlisted prefix gives "OTHER".
     */
    public static String getProvider(String phoneNo) {

        // Row order decides the code returned: row 0 gives DX, row 1 LT, row 2 YD and row 3 XN.
        // Each prefix appears in only one row, so at most one row can match.
        String regexMatchMap[][] = new String[][]{
                {"133", "153", "180", "181", "189", "149", "173", "177"},//dx
                {"130", "131", "132", "155", "156", "176", "185", "186", "145", "175"},//lt
                {"134", "135", "136", "137", "138", "139", "150", "151", "152", "157", "158", "159", "182", "183", "184", "187", "188", "178", "147"},//yd
                {"170", "171"}
        };

        String provider = "OTHER";
        if (!TextUtils.isEmpty(phoneNo) && phoneNo.length() == 11) {
            for (int providerIndex = 0; providerIndex < regexMatchMap.length; providerIndex++) {
                String[] prefixArray = regexMatchMap[providerIndex];
                for (int prefixIndex = 0; prefixIndex < prefixArray.length; prefixIndex++) {
                    if (!phoneNo.startsWith(regexMatchMap[providerIndex][prefixIndex])) {
                        continue;
                    }

                    if (providerIndex == 0) {
                        provider = "DX";
                        // break leaves only the prefix loop; the outer loop keeps scanning rows,
                        // but no later row can match the same prefix. For example, "18612345678"
                        // matches 186 in row 1 and gives "LT".
                        break;
                    }
                    if (providerIndex == 1) {
                        provider = "LT";
                        break;
                    }
                    if (providerIndex == 2) {
                        provider = "YD";
                        break;
                    }
                    if (providerIndex == 3) {
                        provider = "XN";
                        break;
                    }
                }
            }
        }
        return provider;
    }

    /**
     * Only logs and returns nothing. It shifts the byte that holds the prefix boundary left by the
     * remaining bits, then logs once for each zero byte from there on. For example, prefixLength
     * 20 gives byteNum 2 and a 4-bit shift.
     */
    public static void getRoutePrefixLength(String ip, int prefixLength) {
        try {
            InetAddress inetAddress = InetAddress.getByName(ip);
            byte[] addr = inetAddress.getAddress();
            DLog.i("address : " + Arrays.toString(addr));

            int byteNum = prefixLength / 8;
            int bitsInByte = prefixLength % 8;
            // Skips the shift when the prefix covers the whole address, for example 32 for IPv4.
            if (byteNum < addr.length) {
                addr[byteNum] = (byte) (addr[byteNum] << bitsInByte);
            }
            for (int i = byteNum; i < addr.length; i++) {
                if (addr[i] == 0) {
                    // confirm prefix
                    DLog.i("find confirm prefix Length");
                }
            }

        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns an empty string; the context is unused.
     */
    public static String getTDDeviceId(Context context) {
        return "";
    }

    /**
     * Calls the zero-argument getter named by the enum constant on the TelephonyManager's runtime
     * class; getDeclaredMethod does not see inherited methods. Any exception, including a
     * non-String result, yields "". A null result is returned as null.
     */
    public static String getTelPropWithName(Context context, TelephonyProperties telPropEnum) {
        String methodName = telPropEnum.getProperty();
        String property = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method method = tm.getClass().getDeclaredMethod(methodName);
            Object result = method.invoke(tm);
            property = (String) result;
        } catch (Exception e) {
            DLog.e("AppUtil\t" + telPropEnum + "Error", e);
        }
        return property;
    }

    /**
     * Logs the result of every declared method that runs with no arguments. Calls that fail,
     * including those with null results, are skipped.
     */
    public static void getTelephonyAllProperties(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method[] list = tm.getClass().getDeclaredMethods();
            for (Method method : list) {
                try {
                    DLog.i(method.getName() + " : " + method.invoke(tm).toString());
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            DLog.e("AppUtil\tAllProperties Exception", e);
        }
    }

    /**
     * Looks the constant up by its exact, case-sensitive name, so "imsi" gives "getSubscriberId".
     * Enum.valueOf throws IllegalArgumentException for an unknown name.
     */
    public static String getTelephonyPropertiesWithName(String name) {
        return TelephonyProperties.valueOf(name).property;
    }

    /**
     * Builds a JSON array: one entry for the apps or global type, two entries (apps, then global)
     * for the combined type, and "[]" for any other value. If building throws, whatever was added
     * so far is returned.
     */
    public static String getVpnAuthJson(int authType) {
        JSONArray jsonArray = new JSONArray();
        try {
            // 2: per-app VPN, 3: global VPN, 1: both
            if (authType == FlowLibConstants.VPN_TYPE_APPS || authType == FlowLibConstants.VPN_TYPE_GLOBAL) {
                jsonArray.put(buildVpnAuthItem(authType));
            }
            if (authType == FlowLibConstants.VPN_TYPE_ALL) {
                jsonArray.put(buildVpnAuthItem(FlowLibConstants.VPN_TYPE_APPS));
                jsonArray.put(buildVpnAuthItem(FlowLibConstants.VPN_TYPE_GLOBAL));
            }
        } catch (Exception e) {
            DLog.e("AppUtil\tgetVpnAuthJson Exception", e);
        }
        return jsonArray.toString();
    }

    /**
     * Maps a VPN type to its configured package; any other type gives an empty string.
     */
    public static String getVpnType(int authType) {
        String vpnType = "";
        if (authType == FlowLibConstants.VPN_TYPE_APPS) {
            vpnType = AppUrlConfig.getVpnPackageForApps();
        } else if (authType == FlowLibConstants.VPN_TYPE_GLOBAL) {
            vpnType = AppUrlConfig.getVpnPackageForGlobal();
        }

        return vpnType;
    }

    /**
     * Returns unKnown only when no WifiManager is available. A disabled radio gives wifiDisable,
     * enabled with no connection info or a rejected SSID gives wifiEnable, and a valid SSID gives
     * wifiConnect.
     */
    public static NetWorkState.State getWiFiState(Context context) {

        NetWorkState.State state = NetWorkState.State.unKnown;

        WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (mWifiManager == null) {
            ToastUtils.toast(context, "获取WiFi状态失败，服务不可用");
        } else {
            if (!mWifiManager.isWifiEnabled()) {
                state = NetWorkState.State.wifiDisable;
            } else {
                WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

                if (wifiInfo == null) {
                    state = NetWorkState.State.wifiEnable;
                } else {
                    String ssid = wifiInfo.getSSID();
                    if (isValidSsid(ssid)) {
                        state = NetWorkState.State.wifiConnect;
                    } else {
                        state = NetWorkState.State.wifiEnable;
                    }
                }
            }
        }
        return state;
    }

    public static List<String> ipConvertIps(String ip) {

        DLog.i("ipConvertIps " + ip);

        List<String> ips = null;

        String tmp[] = ip.split("\\.");
        DLog.i("tmp" + Arrays.toString(tmp));
        if (tmp.length != 4) {
            return ips;
        }
        ips = new ArrayList<>();
        ips.add(tmp[0] + "." + tmp[1] + ".0.0");
        ips.add(tmp[0] + "." + tmp[1] + "." + tmp[2] + ".0");
        return ips;

    }

    /**
     * 判断GPRS网络是否打开
     */
    public static boolean isMobileConnected(Context con) {
        boolean mobileDataEnabled = false;
        ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Class cmClass = ConnectivityManager.class;
            Class[] argClasses = null;
            // getMethod treats a null parameter-type array as no parameters.
            Method method = cmClass.getMethod("getMobileDataEnabled", argClasses);

            // Any reflection failure leaves the default false.
            mobileDataEnabled = (Boolean) method.invoke(cm);
        } catch (Exception e) {
            // Some problem accessible private API
        }
        return mobileDataEnabled;
    }

    /**
     * Returns true when the SIM carrier matches the number's carrier but the network operator does
     * not. Below API 22 it also returns true when the network matches the number but the SIM does
     * not, except for DX. Codes are compared by exact string equality; for example, number 186...,
     * network YD and SIM LT give true.
     */
    public static boolean isUnSameProvider(Context context, String phoneNumber) {

        String netOperator = AppUtil.getNetWorkProviderName(context);
        String provider = getProvider(phoneNumber);
        String SimProvider = AppUtil.getProvidersName(context);

        // A missing operator name, a missing SIM name or an unrecognised number gives false.
        if (TextUtils.isEmpty(netOperator) || provider.startsWith("OTHER") || TextUtils.isEmpty(SimProvider)) {
            return false;
        }

        // the SIM provider matches the number while the network operator does not
        if (!netOperator.equals(provider) && SimProvider.equals(provider)) {
            return true;
        }

        if (Build.VERSION.SDK_INT < 22) {

            if ("DX".equals(provider) && provider.equals(netOperator)) {
                return false;
            }

            if (provider.equals(netOperator) && !provider.equals(SimProvider)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断当前APN是否为wap
     */
    public static boolean isWap(Context con) {
        // Starts true, so an exception thrown before either assignment reports wap. No active
        // network, or an APN without the lowercase text "wap", reports false.
        boolean iswap = true;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            if (info != null) {
                String apn = info.getExtraInfo();
                if (apn != null && apn.contains("wap")) {
                    return true;
                }
                iswap = false;
            } else {
                iswap = false;
            }
        } catch (Exception ex) {
        }
        return iswap;
    }

    /**
     * Returns true only when Wi-Fi is enabled and the current SSID passes isValidSsid.
     */
    public static boolean isWiFiSwitchOpen(Context context) {

        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (mWifiManager.isWifiEnabled() && isValidSsid(mWifiManager.getConnectionInfo().getSSID())) {
            return true;
        }
        return false;
    }

    /**
     * find() accepts a match anywhere in the input, so "x13812345678y" passes. The optional
     * leading 0 also allows a 12-character form.
     */
    public static boolean regexPhone(String phone) {
        String regex = "0?(13|14|15|18|17)[0-9]{9}";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(phone);
        return m.find();
    }

    /**
     * Calls setMobileDataEnabled(boolean), declared on the TelephonyManager's runtime class, by
     * reflection. The logged value is the method's return value, and failures are only logged.
     */
    public static void setDataStatus(Context context, boolean enable) {
        TelephonyManager mTManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Method dataSet = mTManager.getClass().getDeclaredMethod("setMobileDataEnabled", boolean.class);
            dataSet.setAccessible(true);
            Object isOn = dataSet.invoke(mTManager, enable);
            DLog.i("setMobileDataEnable" + isOn);

        } catch (Exception e) {
            DLog.e("AppUtil\tsetMobileDataEnabled Exception", e);
        }
    }

    /**
     * Polls the high-priority mobile network once a second until it is connected, blocking the
     * calling thread for up to about 20 seconds, so it must not run on the UI thread. It then asks
     * for a route to a fixed host over that network and only logs the outcome.
     */
    public static void setMobileDataEnable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            DLog.i("ConnectivityManager is null, cannot try to force a mobile connection");
            return;
        }

        boolean isAvailable;
        if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI) != null) {
            int startingConnectivityNumber = 0;

            while (startingConnectivityNumber < 20
                    && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI).getState().compareTo(NetworkInfo.State.CONNECTED) != 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupted sleep skips the increment, so interruptions do not count
                    // toward the 20 attempts.
                    continue;
                }

                startingConnectivityNumber++;
            }

            int hostAddress = 0;
            try {
                InetAddress addr = InetAddress.getByName("203.0.113.10");
                byte[] tmp = addr.getAddress();
                // Packs the address the same way as convertIpToInt; if resolution fails, 0 is
                // passed on.
                hostAddress = (tmp[0] & 0xff)
                        | (tmp[3] & 0xff) << 24
                        | (tmp[2] & 0xff) << 16
                        | (tmp[1] & 0xff) << 8;

                DLog.i("address " + hostAddress);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }

            isAvailable = cm.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_HIPRI, hostAddress);
            DLog.i("requestRouteToHost result: " + isAvailable);
        } else {
            DLog.i("Mobile Interface Not Found.");
        }
    }

    /**
     * Returns the result of setWifiEnabled. A missing WifiManager or an exception gives false and
     * shows a toast.
     */
    public static boolean setWiFiState(Context context, boolean state) {
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (mWifiManager == null) {
            ToastUtils.toast(context, state ? "WiFi打开失败" : "WiFi关闭失败，服务不可用");
            return false;
        }

        boolean ret = false;
        try {
            ret = mWifiManager.setWifiEnabled(state);
        } catch (Exception e) {
            ToastUtils.toast(context, state ? "WiFi打开失败" : "WiFi关闭失败");
        }

        return ret;
    }

    /**
     * Returns false when the reflective call fails. Otherwise it returns the state that was set.
     */
    public static boolean toggleMobileData(Context context, boolean state) {

        TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Method setDataEnabled = telephonyService.getClass().getDeclaredMethod("setDataEnabled", boolean.class);
            setDataEnabled.invoke(telephonyService, state);
        } catch (Exception e) {
            DLog.e("toggleMobileData Exception", e);
            state = false;
        }
        DLog.i("toggleMobileData " + state);
        return state;
    }

    /**
     * Each constant names a zero-argument TelephonyManager getter that getTelPropWithName calls by
     * reflection. The constant names are the strings getTelephonyPropertiesWithName accepts.
     */
    public enum TelephonyProperties {

        imei("getDeviceId"),
        imsi("getSubscriberId"),
        phoneNum("getLine1Number"),
        networkIso("getNetworkCountryIso"),
        networkOperator("getNetworkOperator"),
        networkOperatorName("getNetworkOperatorName"),
        simIso("getSimCountryIso"),
        simOperatorName("getSimOperatorName"),
        simSerialNumber("getSimSerialNumber");

        String property;

        TelephonyProperties(String property) {
            this.property = property;
        }

        public String getProperty() {
            return property;
        }
    }


}
