/*
 * Keeps a cellular data path available while a VPN runs, driven by start and stop actions
 * delivered to onStartCommand. Below API 22 a start action schedules MobileKeepAliveTask on a
 * Timer. On API 22 and later it registers a ConnectivityManager request for a cellular network
 * with internet capability. A stop action stops the service, releases the network request and
 * cancels the timer task. The other overrides only log, then call super or, for onBind, return
 * null.
 */
package com.sysaren.linkme.lib.bisflow.service.mobile;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.IBinder;

import com.sysaren.linkme.lib.bisflow.utils.DLog;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Timer;

/**
 * DESC : 开启VPN后 使用蜂窝数据服务
 */

public class MobileControllerService extends Service {

    private boolean isTimerRunning = false;
    private MobileKeepAliveTask keepAliveTask = null;
    /**
     * Created together with keepAliveTask in startKeepAliveTimer; the stop action cancels both,
     * but only when keepAliveTask is non-null.
     */
    private Timer keepAliveTimer = null;
    /**
     * Static, so one callback is shared by every instance of the service and outlives any one of
     * them until unregisterNetCallback clears it; requestWorkNetForHigh creates it when it is
     * null.
     */
    private static CellularNetCallback netCallback;

    public MobileControllerService() {
        DLog.i("Constructor");
    }

    /**
     * Cancels and drops any existing timer first, so a repeated start action replaces the polling
     * timer instead of adding a second one. The task first runs after 2000 ms and then every 20000
     * ms, so at 2 s, 22 s, 42 s and so on. It runs on the Timer's own background thread, so the
     * task's blocking waits do not hold up the service's main thread.
     */
    private void startKeepAliveTimer() {
        if (null != keepAliveTimer) {
            keepAliveTimer.cancel();
            keepAliveTimer.purge();
            keepAliveTimer = null;
            isTimerRunning = false;
        }
        keepAliveTimer = new Timer();
        keepAliveTask = new MobileKeepAliveTask(getApplicationContext());
        keepAliveTimer.schedule(keepAliveTask, 2000, 20000); //20s sec interval, start after 2s
        isTimerRunning = true;
    }


    /**
     * Releases the request held through netCallback and sets the static field to null so the next
     * request builds a fresh callback. The field is cleared only when a ConnectivityManager was
     * obtained. An exception from unregistering is logged and the field is still cleared.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void unregisterNetCallback() {
        DLog.i("UnregisterNetworkCallback");
        if (null == netCallback) {
            DLog.i("netCallback is null, cannot unregisterNetworkCallback");
        } else {
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == connMgr) {
                DLog.i("ConnectivityManager is null, cannot unregister network callback");
            } else {
                try {
                    connMgr.unregisterNetworkCallback(netCallback);
                } catch (Exception e) {
                    DLog.e("MobileControllerService\tException unRegistering netCallback", e);
                }
                netCallback = null;
            }
        }
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        DLog.i("dump " + fd + "\t" + writer + "\t" + Arrays.toString(args));
        super.dump(fd, writer, args);
    }

    @Override
    public IBinder onBind(Intent intent) {
        DLog.i("onBind " + intent);
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DLog.i("onConfigurationChanged " + newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        DLog.i("onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        DLog.i("onDestroy ");
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        DLog.i("onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {
        DLog.i("onRebind " + intent);
        super.onRebind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        DLog.i("onStart " + intent + "\t" + startId);
        super.onStart(intent, startId);
    }

    /**
     * A null intent carries no action, so the service stops itself at once. Every path returns
     * START_NOT_STICKY, so the system does not recreate the service after killing it. Actions
     * other than the two below are ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DLog.i("onStartCommand" + intent);
        if (null == intent) {
            DLog.e("MobileControllerService\treceived null Intent in onStartCommand");
            stopSelf();
            return START_NOT_STICKY;
        }

        String action = intent.getAction();
        DLog.i("action ::: " + action);

        if ("action.vpn.mobile.start".equals(action)) {
            // API 21 still takes the timer path. Only API 22 (LOLLIPOP_MR1) and later use
            // requestWorkNetForHigh.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                startKeepAliveTimer();
            } else {
                requestWorkNetForHigh(this);
            }
        } else if ("action.vpn.mobile.stop".equals(action)) {
            //stop service and clean up
            stopSelf();
            // stopSelf only asks the system to stop the service, so the cleanup below still runs
            // within this call. Any failure while cancelling is swallowed.
            unregisterNetCallback();
            if (null != keepAliveTask) {
                try {
                    keepAliveTask.cancel();
                    keepAliveTimer.cancel();
                } catch (Exception e) {
                }
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        DLog.i("onTaskRemoved " + rootIntent);
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onTrimMemory(int level) {
        DLog.i("onTrimMemory" + level);
        super.onTrimMemory(level);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DLog.i("onUnbind " + intent);
        return super.onUnbind(intent);
    }


    /**
     * Only logs the network it receives. The system keeps the requested cellular network up while
     * the request made with this callback stays registered.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class CellularNetCallback extends ConnectivityManager.NetworkCallback {
        @Override
        public void onAvailable(Network network) {
            DLog.i("NetWorkCallBack " + network);
            super.onAvailable(network);
        }
    }


    /**
     * Builds a request for cellular transport with internet capability and registers it with
     * netCallback. Any earlier request is unregistered first, so calling this twice leaves a
     * single request active. A SecurityException is only logged. Other exceptions are logged with
     * their stack trace.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void requestWorkNetForHigh(Context ctx) {
        final ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connMgr) {
            DLog.i("ConnectivityManager is null, cannot try to force a mobile connection");
            return;
        }

        DLog.i("post50MobileEnable, requesting Cellular network");
        NetworkRequest.Builder builder = new NetworkRequest.Builder();

        // 指定蜂窝信号
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);// TRANSPORT_CELLULAR 蜂窝数据信号。

        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);// NET_CAPABILITY_INTERNET 互联网信号。

        //构建信号
        NetworkRequest req = builder.build();
        //先移除旧的回调
        unregisterNetCallback();
        try {
            if (null == netCallback) {
                netCallback = new CellularNetCallback();
            }
            DLog.i("Requesting Connectivity Manager");
            connMgr.requestNetwork(req, netCallback);
        } catch (SecurityException e) {
            DLog.i("com.speedify.speedifyAndroid.MobileController Cannot write settings. Requesting Permission");
        } catch (Exception e) {
            DLog.e("Unknown Exception", e);
            e.printStackTrace();
        }
    }
}
