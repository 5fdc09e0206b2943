/*
 * Sets the system's preferred network type to mobile on a start action and back to WiFi on a stop
 * action, on onDestroy and on onTaskRemoved. The ConnectivityManager field is assigned only in
 * onStartCommand, so the reset paths depend on a start command having arrived first. Unknown or
 * missing actions are only logged.
 */
package com.sysaren.linkme.lib.bisflow.service.mobile;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.sysaren.linkme.lib.bisflow.utils.DLog;

/**
 * DESC : 启动VPN时 先设置一下手机的数据网络的优先
 */

public class SetupMobilePreService extends Service {


    private void setMobilePreference() {
        DLog.i("setup Mobile preference ");
        connectivityManager.setNetworkPreference(ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Null until the first onStartCommand fetches it from the application context.
     */
    ConnectivityManager connectivityManager;

    private void resetNetworkPreference(){
        DLog.i("reset Network preference ");
        connectivityManager.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        DLog.i("onDestroy");
        //在销毁的时候 默认的是wifi是优先
        resetNetworkPreference();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DLog.i("onStartCommand :: "+intent);
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        //服务被系统重启时 intent 可能为空
        String action = intent == null ? null : intent.getAction();
        if ("action.vpn.pre.mobile.start".equals(action)) {
            setMobilePreference();
        } else if ("action.vpn.pre.mobile.stop".equals(action)) {
            resetNetworkPreference();
        }else {
            DLog.i("unKnown Actions , check pls !! ");
        }
        // Returns Service's default start mode for this intent rather than a fixed value.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        DLog.i("onTaskRemoved");
        //在销毁的时候 默认的是wifi是优先
        resetNetworkPreference();
        super.onTaskRemoved(rootIntent);
    }
}
