/*
 * Keeps per-uid traffic totals for the current session in memory and mirrors each total into a row
 * of the VPN content provider. recordTraffic receives tx and rx deltas. The first report for a uid
 * fills the uid, the session start time and the package name from OrderParamManager, plus the open
 * id, and then inserts a row. Later reports add the deltas to the totals and rewrite the row found
 * by package and start time. init must be called with a context at each session start before any
 * report, because both writes use it. The constructor reads auth data and open id from
 * VpnServiceManager, so that manager needs its config set before the first getInstance.
 */
package com.sysaren.linkme.lib.bisflow.manager.vpn;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.sysaren.linkme.lib.bisflow.bean.TrafficData;
import com.sysaren.linkme.lib.bisflow.bean.VpnAuthData;
import com.sysaren.linkme.lib.bisflow.provider.VpnProviderConstant;
import com.sysaren.linkme.lib.bisflow.utils.DLog;

import java.util.HashMap;
import java.util.Map;

public class TrafficStatisticManager {

    private Context context;

    private static volatile TrafficStatisticManager instance;

    private Map<String, TrafficData> trafficMap;

    /**
     * Read once, when the singleton is built; init does not refresh it, so inserted rows take ip
     * and dns from the auth data present at that moment.
     */
    private VpnAuthData authData;

    private String openId;

    private TrafficStatisticManager() {
        trafficMap = new HashMap<>();
        authData = VpnServiceManager.getInstance().getAuthData();
        // Throws NullPointerException if no VpnConfig has been set on VpnServiceManager yet.
        openId = VpnServiceManager.getInstance().getVpnConfig().getOpenid();
    }

    public static TrafficStatisticManager getInstance() {
        if (instance == null) {
            synchronized (TrafficStatisticManager.class) {
                if (instance == null) {
                    instance = new TrafficStatisticManager();
                }
            }
        }
        return instance;
    }

    /**
     * Called at each session start; the totals of an earlier session in this process are dropped.
     */
    public void init(Context context) {
        this.context = context;
        trafficMap.clear();
    }

    /**
     * Only _rx and _tx change. The row is matched by the _package and _startTime values written at
     * insert, and recordTraffic sets those only on the first report.
     */
    private void updateTrafficRecord(TrafficData data) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("_rx", data.getRx());
        values.put("_tx", data.getTx());
        String selection = "_package=? and _startTime=?";
        String[] selectionArgs = new String[]{data.getPackageName(), String.valueOf(data.getStartTime())};
        int count = contentResolver.update(VpnProviderConstant.TFColumns.CONTENT_URI, values, selection, selectionArgs);
        if (count > -1) {
            DLog.i("TrafficStatisticManager\tupdate traffic success " + count);
        } else {
            DLog.i("TrafficStatisticManager\tupdate traffic error " + count);
        }
    }

    private void insertTrafficRecord(TrafficData data) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("_rx", data.getRx());
        values.put("_tx", data.getTx());

        // Ip and dns are written only on insert; updates leave them as first written.
        values.put("_ip", authData.getIp());
        values.put("_dns", authData.getDns());
        values.put("_package", data.getPackageName());
        values.put("_startTime", data.getStartTime());
        values.put("_openId", data.getOpenId());

        Uri row = contentResolver.insert(VpnProviderConstant.TFColumns.CONTENT_URI, values);
        if (row != null) {
            DLog.i("TrafficStatisticManager\tinsertTrafficFlowData success " + row);
        } else {
            DLog.i("TrafficStatisticManager\tinsertTrafficFlowData fail ");
        }
    }

    /**
     * tx and rx are deltas, and the stored values are running totals. Example: uid "10050" reports
     * (tx 100, rx 200) and then (50, 0); the first call inserts a row with tx 100 and rx 200, and
     * the second updates it to tx 150 and rx 200.
     */
    public void recordTraffic(String uid, long tx, long rx) {
        TrafficData data;
        if (trafficMap.containsKey(uid)) {
            data = trafficMap.get(uid);
        } else {
            data = new TrafficData();
        }

        // Entries that report isEmpty() are treated as first reports and get their identity fields
        // set here.
        if (data.isEmpty()) {
            data.setUid(uid);
            data.setStartTime(OrderParamManager.getInstance().getStartTime());
            data.setPackageName(OrderParamManager.getInstance().getPackageNameByUid(uid));
            data.setRx(rx);
            data.setTx(tx);
            data.setOpenId(openId);
            insertTrafficRecord(data);
        } else {
            data.setTx(data.getTx() + tx);
            data.setRx(data.getRx() + rx);
            updateTrafficRecord(data);
        }

        // Put even for an existing entry, so a newly built TrafficData is stored under its uid.
        trafficMap.put(uid, data);
        DLog.i("TrafficStatisticManager\tupdate : " + data);
        DLog.i("TrafficStatisticManager\tupdate Map : " + trafficMap.toString());
    }

    /**
     * Returns the live map, not a copy; VpnServiceManager's network check treats an empty map as
     * no traffic seen.
     */
    public Map<String, TrafficData> getTrafficMap() {
        return trafficMap;
    }

}
