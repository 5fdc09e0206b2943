/*
 * Builds, for the active auth order, the set of app uids allowed through the VPN, and keeps
 * uid-to-package lookups for the session's other parts. initParams reads the first auth data from
 * VpnServiceManager and fills the two lookup maps through AppUtils using the stored context. It
 * then stores the allowed set under the order's package name: every known uid for the global
 * order, or the uids of the pass-listed packages for the multi-app order. It is a Runnable so
 * VpnServiceManager can hand it to its executor, and init must supply a context before it runs.
 * TrafficStatisticManager reads the start time and package names kept here.
 */
package com.sysaren.linkme.lib.bisflow.manager.vpn;

import android.content.Context;

import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.lib.bisflow.bean.VpnAuthData;
import com.sysaren.linkme.lib.bisflow.config.AppUrlConfig;
import com.sysaren.linkme.lib.bisflow.utils.AppUtils;
import com.sysaren.linkme.lib.bisflow.utils.DLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrderParamManager implements Runnable {

    private Context context;

    private static volatile OrderParamManager instance;

    /**
     * Keyed by order package name, with the set of uids allowed for that order as the value. An
     * order with no entry allows no uid.
     */
    private Map<String, Set<String>> allowedUidsByPackage; // 用于白名单

	private Map<String, String> packageNameByUid;
    
	private Map<String, String> uidByPackageName;

    private long startTime;

    private OrderParamManager() {
        DLog.i("OrderParamManager\tConstructor");
        allowedUidsByPackage = new HashMap<>();
        packageNameByUid = new HashMap<>();
        uidByPackageName = new HashMap<>();
        // Taken again by initParams at each session start. Traffic rows use it as their session
        // start time.
        startTime = System.currentTimeMillis();
    }

    /**
     * Double-checked locking; the volatile field makes the built instance visible to other
     * threads.
     */
    public static OrderParamManager getInstance() {
        if (instance == null) {
            synchronized (OrderParamManager.class) {
                if (instance == null) {
                    instance = new OrderParamManager();
                }
            }
        }
        return instance;
    }

    public long getStartTime() {
        return startTime;
    }

	/**
	 * Unknown uids give "" rather than null, so traffic rows always get a package string.
	 */
	public String getPackageNameByUid(String uid) {
	    String name = packageNameByUid.get(uid);
        if (name == null) {
            return "";
        }
        return name;
    }

    /**
     * Only the first context is kept. Later calls are logged and ignored, so the singleton holds
     * that context for the life of the process.
     */
    public void init(Context context) {
        if (this.context != null) {
            DLog.i("OrderParamManager\tinit fail has bean inited ");
            return;
        }
        this.context = context;
        DLog.i("OrderParamManager\tinit " + this.context);
    }

    /**
     * containsKey is checked first so get never returns null here. Example: if the apps order
     * allows {"10050"}, uid "10050" gives true and "10051" false; an order name that was never set
     * gives false.
     */
    public boolean isUidAllowed(String orderName, String uid) {
        return allowedUidsByPackage.containsKey(orderName) && allowedUidsByPackage.get(orderName).contains(uid);
    }

    public void initParams() {
        DLog.i("OrderParamManager\tinitParams ::: start");
        startTime = System.currentTimeMillis();
        VpnAuthData authData = VpnServiceManager.getInstance().getAuthData();
        if (authData != null) {
            String orderName = authData.getPackageName();
            // The two maps are read straight after this call, so the allowed sets below come from
            // whatever AppUtils puts in them.
            AppUtils.getPackageAndUid(context, uidByPackageName, packageNameByUid);
            DLog.i("OrderParamManager\tUid-PackageName " + packageNameByUid.size());
            DLog.i("OrderParamManager\tPackageName-Uid " + uidByPackageName.size());

            if (orderName.equals(AppUrlConfig.getVpnPackageForGlobal())) {//全局
                // keySet is a live view of packageNameByUid, not a copy, so the allowed set
                // follows any later change to that map.
                allowedUidsByPackage.put(orderName, packageNameByUid.keySet());

            } else if (orderName.equals(AppUrlConfig.getVpnPackageForApps())) {//多应用白名单
                List<String> allowedPackageNames = authData.getPassList();
                // Pass-list packages with no uid, or an empty one, are skipped, and the set drops
                // duplicate uids.
                Set<String> uidSet = new HashSet<>();
                for (String allowedPackageName : allowedPackageNames) {
                    if (!StringUtil.isEmpty(uidByPackageName.get(allowedPackageName))) {
                        uidSet.add(uidByPackageName.get(allowedPackageName));
                    }
                }
                // Replaces any set stored earlier under the same order name. An order matching
                // neither configured package gets no new entry here.
                allowedUidsByPackage.put(orderName, uidSet);
            }
            DLog.i("OrderParamManager\torderName-Uid" + Arrays.toString(allowedUidsByPackage.entrySet().toArray()));
        } else {
            DLog.i("OrderParamManager\tget authData fail !! ");
        }

        DLog.i("OrderParamManager\tinitParams ::: end");
    }

    @Override
    public void run() {
        this.initParams();
    }
}
