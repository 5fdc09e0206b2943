/*
 * Listens for connectivity and Wi-Fi broadcasts and turns mobile or Wi-Fi connect and disconnect
 * changes into calls on the INetWorkListener given at construction. Other handled actions are only
 * logged. onReceive rejects a null context, null intent or empty action before handleIntent
 * dispatches on the action string.
 */
package com.sysaren.linkme.lib.bisflow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.sysaren.linkme.lib.bisflow.port.INetWorkListener;
import com.sysaren.linkme.lib.bisflow.utils.DLog;

public class NetworkReceiver extends BroadcastReceiver{

    /**
     * Called directly from onReceive for connectivity changes, so it must be non-null when such a
     * broadcast arrives.
     */
    private INetWorkListener listener;

    public NetworkReceiver(INetWorkListener listener) {
        this.listener = listener;
    }

    private void handleIntent(Intent intent)
    {

            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
            {
                Bundle extras = intent.getExtras();
                // A missing entry yields null and is skipped below.
                NetworkInfo info = (NetworkInfo) extras.get(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    DLog.i(info.toString());
                    // Only TYPE_MOBILE and TYPE_WIFI are acted on. Other network types fall to
                    // default and are ignored.
                    switch (info.getType()) {
                        case ConnectivityManager.TYPE_MOBILE:
                            DLog.i("Mobile Connect state change " + info.getState().name() + "\t" + info.getDetailedState().name());
                            DLog.i("Mobile ExtraInfo " + info.getExtraInfo());
                            // Only CONNECTED and DISCONNECTED trigger callbacks. Intermediate
                            // states such as CONNECTING are only logged.
                            if (info.getState() == NetworkInfo.State.CONNECTED) {
                                listener.onMobileDataEnable();
                            } else if (info.getState() == NetworkInfo.State.DISCONNECTED) {
                                listener.onMobileDataDisable();
                            }
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            DLog.i("WiFi Connect state change " + info.getState().name() + "\t" + info.getDetailedState().name());
                            DLog.i("WiFi ExtraInfo " + info.getExtraInfo());
                            // A CONNECTED Wi-Fi network maps to onWiFiConnect and a DISCONNECTED
                            // one to onWiFiClose.
                            if (info.getState() == NetworkInfo.State.CONNECTED) {
                                listener.onWiFiConnect();
                            } else if (info.getState() == NetworkInfo.State.DISCONNECTED) {
                                listener.onWiFiClose();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            else if ("action.vpn.request.fail".equals(action))
            {
                // The result code defaults to 0 when the intent has no code extra.
                DLog.i("VPN开启授权对话框失败"+intent.getIntExtra("code",0));

            }
            else if ("action.vpn.request.success".equals(action))
            {
                DLog.i("VPN开启授权对话框成功" + intent.getIntExtra("code",0));
            }
            else if ("action.vpn.state_change".equals(action))
            {


            }
            else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)){
                // Scan results are only noted here. The list itself is not read.
                DLog.i("NetWorkReceiver\tWiFi 列表扫描到可用列表 ");
            }
            else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)){
                Bundle extras = intent.getExtras();
                DLog.i("WiFi state change " + extras.toString());
            }
    }



    @Override
    public void onReceive(Context context, Intent intent) {

        // A null context or intent is logged and dropped.
        if (context != null && intent != null){
            final String action = intent.getAction();
            // An empty or missing action is logged but never dispatched, so handleIntent always
            // gets a non-empty action.
            if (TextUtils.isEmpty(action)){
                DLog.i("onReceive action " + context + "\t" + intent);
            }else{
                DLog.i("onReceive action : " + action);
                handleIntent(intent);
            }

        }else{
            DLog.i("onReceive context : " + context + "\t intent : " + intent);
        }

    }
}
