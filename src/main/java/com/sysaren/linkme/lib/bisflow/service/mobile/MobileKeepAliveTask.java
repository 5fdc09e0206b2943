/*
 * Runs on a repeating Timer to keep the legacy high-priority mobile network (TYPE_MOBILE_HIPRI) up
 * while WiFi is on, and pins host routes for chosen addresses onto it. When WiFi is disabled, a
 * run returns without doing anything. Otherwise it calls startUsingNetworkFeature with the HIPRI
 * feature, then calls requestMobileRoutes. That method waits up to about 20 seconds for the
 * network to connect, then requests a route to each address in routeIps.
 */
package com.sysaren.linkme.lib.bisflow.service.mobile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sysaren.linkme.lib.bisflow.bean.NetWorkState;
import com.sysaren.linkme.lib.bisflow.bean.VpnAuthData;
import com.sysaren.linkme.lib.bisflow.manager.vpn.VpnServiceManager;
import com.sysaren.linkme.lib.bisflow.utils.AppUtils;
import com.sysaren.linkme.lib.bisflow.utils.CmdUtils;
import com.sysaren.linkme.lib.bisflow.utils.DLog;
import com.sysaren.linkme.lib.bisflow.utils.NetworkUtils;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.TimerTask;

/**
 * DESC : 保持蜂窝数据网络可用 并为指定地址设置路由
 */

public class MobileKeepAliveTask extends TimerTask {
    private Context context;

    public MobileKeepAliveTask(Context ctx) {
        this.context = ctx;
    }


    /**
     * Only added to and never cleared, so addresses gathered on earlier runs keep being routed on
     * later ones. A repeated address is stored once.
     */
    private Set<String> routeIps = new HashSet<>();

    /**
     * Blocks the timer thread while it polls the HIPRI state once a second, checking up to 20
     * times. If the network turns CONNECTED on the fourth check, i is 3 and routing goes ahead. If
     * it never connects, i reaches 20 and the method returns without routing. An interrupt skips
     * the increment, so it costs an extra check rather than counting toward the limit.
     */
    private void requestMobileRoutes() {
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connMgr) {
            DLog.i("ConnectivityManager is null, cannot try to force a mobile connection");
            return;
        }
        // getNetworkInfo returns null when the device has no network of this type, which is the
        // not-found case at the end.
        if (null != connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI)) {
            //Wait for it to connect
            final int maxTimeout = 20;
            int i = 0;
            for (; i < maxTimeout; ) {
                try {
                    DLog.i("Network state ::: " + connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI).getState().name());
                    if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI).getState().compareTo(NetworkInfo.State.CONNECTED) == 0) {
                        break;
                    }
                    Thread.sleep(1000);//1 second
                    i++;
                } catch (InterruptedException ignored) {
                }
            }//end for
            if (i >= maxTimeout) {
                DLog.i("NetworkInfo[5] is not connected");
                return;
            }
            DLog.i("NetworkInfo[5] is connected");

            // The two fixed addresses and the mobile DNS value are always added; the VPN auth IP
            // is added only when auth data exists.
            VpnAuthData authData = VpnServiceManager.getInstance().getAuthData();
            routeIps.add("203.0.113.28");
            routeIps.add("203.0.113.25");
            if (authData != null) {
                routeIps.add(authData.getIp());
            }
            //蜂窝数据 DNS
            routeIps.add(new CmdUtils().getMobileDataDns());

            // requestRouteToHost takes the address as an int from NetworkUtils.ipToInt. Its result
            // is only logged, so one failed route does not stop the remaining addresses.
            for (String adds : routeIps) {
                int intIp = NetworkUtils.ipToInt(adds);
                DLog.i("intIp : " + intIp);
                boolean state = connMgr.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_HIPRI, intIp);
                DLog.i("requestRouteToHost result: " + state);
            }
        } else {
            DLog.i("Mobile Interface Not Found.");
        }
    }

    @Override
    public void run() {
        if (NetWorkState.State.wifiDisable == AppUtils.getWiFiState(context)) {
            DLog.i("WiFi未开启,不需要启动双网络通道设置");
            return;
        }
        try {
            DLog.i("Polling mobile network to make sure it stays up");
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == connMgr) {
                DLog.e("SetupHIPRIEnableTask\tConnectivityManager is null, cannot try to force a mobile connection");
            } else if (null == connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI)) {
                DLog.e("SetupHIPRIEnableTask\tMobile Interface Not Found.");
            } else {
                // Called on every run. A result of -1 is logged as an error, 3 triggers the
                // reflective call below, and any other result is only logged.
                int result = connMgr.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
                DLog.d("SetupHIPRIEnableTask\tstartUsingNetworkFeature for enableHIPRI result: " + result);
                if (-1 == result) {
                    DLog.e("SetupHIPRIEnableTask\tWrong result of startUsingNetworkFeature, maybe problems");
                }
                if (3 == result) {
                    try {
                        // Looked up and invoked by reflection on the manager's runtime class. If
                        // the method is absent or the call fails, the exception is logged and the
                        // run continues.
                        Method method = connMgr.getClass().getMethod("requestNetworkTransitionWakelock", String.class);
                        method.invoke(connMgr, "rmnet0");
                    } catch (Exception e) {
                        DLog.e("Exception for requestNetworkTransitionWakelock", e);
                    }
                }
                if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI).getState().compareTo(NetworkInfo.State.CONNECTED) == 0) {
                    DLog.d("SetupHIPRIEnableTask\tMobile network is connected");
                } else {
                    DLog.d("SetupHIPRIEnableTask\tMobile network is not connected");
                }
            }

            // Runs even when the checks above found no manager or no HIPRI network, because
            // requestMobileRoutes repeats those checks itself.
            requestMobileRoutes();
        } catch (Exception e) {
            // Keeps exceptions from leaving run, since an exception escaping a TimerTask ends the
            // Timer thread and cancels every later run.
            DLog.e("SetupHIPRIEnableTask\tHit error in KeepMobileAliveTask ", e);
        }
    }
}
