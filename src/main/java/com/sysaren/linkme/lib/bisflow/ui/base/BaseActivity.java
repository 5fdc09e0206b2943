/*
 * Base activity that listens for connectivity, Wi-Fi, phone-state and VPN broadcasts for as long
 * as it exists. onCreate registers a NetworkReceiver bound to the activity itself, which receives
 * the receiver's callbacks through INetWorkListener, and onDestroy unregisters it. Subclasses
 * provide initView and initData and handle clicks through View.OnClickListener.
 */
package com.sysaren.linkme.lib.bisflow.ui.base;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import com.sysaren.linkme.lib.bisflow.receiver.NetworkReceiver;
import com.sysaren.linkme.lib.bisflow.port.INetWorkListener;
import com.sysaren.linkme.lib.bisflow.utils.DLog;

public abstract class BaseActivity extends Activity implements View.OnClickListener, INetWorkListener {

    /**
     * Created in registerNetWorkReceiver and kept so that the same instance can later be passed to
     * unregisterReceiver.
     */
    private NetworkReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering right after super.onCreate pairs with the unregister in onDestroy, so the
        // receiver lives as long as this activity instance.
        registerNetWorkReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterNetWorkReceiver();
    }

    /**
     * The filter takes the platform actions for connectivity, Wi-Fi scan results, Wi-Fi state,
     * network state and phone state. It also takes three app-defined VPN action strings, so
     * broadcasts sent with exactly those strings reach the receiver too.
     */
    private void registerNetWorkReceiver() {
        DLog.i("registerNetWorkReceiver");
        networkReceiver = new NetworkReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intentFilter.addAction("action.vpn.request.success");
        intentFilter.addAction("action.vpn.request.fail");
        intentFilter.addAction("vpn.connectivity");
        registerReceiver(networkReceiver, intentFilter);
    }


    private void unregisterNetWorkReceiver() {
        // The null check skips unregistering when no receiver was ever created, because
        // unregisterReceiver throws for a receiver that is not registered.
        if (networkReceiver != null) {
            DLog.i("unRegisterNetWorkReceiver");
            unregisterReceiver(networkReceiver);
        }
    }

    /**
     * Neither hook is called by this class, so subclasses decide when initView and initData run.
     */
    protected abstract void initView();

    protected abstract void initData();
}
