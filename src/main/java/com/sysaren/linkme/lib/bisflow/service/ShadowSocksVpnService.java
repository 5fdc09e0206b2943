/*
 * Android VpnService that builds a TUN interface capturing all IPv4 traffic. It passes the
 * interface's file descriptor to VpnServiceManager.startLocalService and also sends it through the
 * native sendfd call to a socket path. Start, stop and mobile-service actions arrive as intents in
 * onStartCommand. A start stores the auth data and config in VpnServiceManager, runs run() on
 * TaskExecutor to establish the TUN, then retries sendFd. The volatile running flag blocks double
 * starts and ends the fd retry loop. The stop action, onDestroy, onUnbind and onTaskRemoved all go
 * through stopVpnService, which broadcasts the state and then kills the whole process.
 */
package com.sysaren.linkme.lib.bisflow.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.VpnService;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.sysaren.linkme.immutable.Environment;
import com.sysaren.linkme.immutable.utils.AppUtil;
import com.sysaren.linkme.lib.bisflow.bean.VpnAuthData;
import com.sysaren.linkme.lib.bisflow.bean.VpnConfig;
import com.sysaren.linkme.lib.bisflow.constant.FlowLibConstants;
import com.sysaren.linkme.lib.bisflow.manager.executor.TaskExecutor;
import com.sysaren.linkme.lib.bisflow.manager.vpn.VpnServiceManager;
import com.sysaren.linkme.lib.bisflow.service.mobile.MobileControllerService;
import com.sysaren.linkme.lib.bisflow.utils.AppUtils;
import com.sysaren.linkme.lib.bisflow.utils.BroadCastUtils;
import com.sysaren.linkme.lib.bisflow.utils.DLog;
import com.sysaren.linkme.lib.secure.ILibSecureContract;
import com.sysaren.linkme.lib.tracking.ILibTrackingContract;
import com.sysaren.linkme.lib.tracking.TrackingConfig;
import com.tencent.mars.xlog.Log;

public class ShadowSocksVpnService extends VpnService implements Runnable {
    /**
     * Set by startVpn and cleared by stopVpnService and onRevoke; volatile because stopVpnService
     * can also be reached from run() on the executor thread.
     */
    private volatile boolean running = false;
    private ParcelFileDescriptor tunInterface;
    /**
     * Written by run() on the executor thread and read by sendFd on the thread that handled the
     * start intent, hence volatile.
     */
    private volatile int tunFd;

    public ShadowSocksVpnService() {
        DLog.i("Constructor");
    }

    /**
     * Helper service that, on each start, enters the foreground with id 1001 and an empty
     * Notification, immediately leaves it, removing the notification, and stops itself.
     */
    public static class ShadowSocksVpnInnerService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            DLog.i("onStartCommand " + intent + "\t" + flags + "\t" + startId);
            startForeground(1001, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }

    /**
     * Does nothing once a stop has cleared running.
     */
    private void startMobileService() {
        if (running) {
            Intent mobileManagerStart = new Intent(this, MobileControllerService.class);
            mobileManagerStart.setAction("action.vpn.mobile.start");
            startService(mobileManagerStart);
        }
    }

    /**
     * Clearing running first makes the sendFd retry loop and later mobile starts bail out; local
     * services are stopped before shutdown, which ends by killing the process.
     */
    private void stopVpnService(int state, String msg) {
        DLog.i("stopVpnService : " + state + "\t" + msg);
        running = false;
        VpnServiceManager.getInstance().stopLocalServices();
        shutdown(state, msg);
    }

    private void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void startVpn(Intent intent) {
        // VpnServiceManager.init runs on every start intent, before the running check.
        VpnServiceManager.getInstance().init(getApplication());
        if (running) {
            DLog.i("onStartCommand ShadowSocks is running ...");
        } else {
            // Set before the extras are validated, so a second start arriving meanwhile is
            // ignored; if an extra is missing, stopVpnService ends the process anyway.
            running = true;
            final VpnAuthData vpnAuthData = (VpnAuthData) intent.getSerializableExtra(FlowLibConstants.EXTRA_VPN_AUTH_DATA);
            final VpnConfig vpnConfig = (VpnConfig) intent.getSerializableExtra(FlowLibConstants.EXTRA_VPN_CONFIG);

            if (null == vpnAuthData || null == vpnConfig) {
                DLog.i("vpnAuthData :" + vpnAuthData + ", VpnConfig :" + vpnConfig);
                stopVpnService(FlowLibConstants.VPN_STATE_START_FAIL, "启动失败，启动参数为空");
                return;
            }

            ILibTrackingContract.Factory.getSingleInstance().getDataRecord().setUid(vpnConfig.getUid());
            VpnServiceManager.getInstance().addAuthData(vpnAuthData);
            VpnServiceManager.getInstance().setVpnConfig(vpnConfig);
            // run() establishes the TUN on the executor while sendFd below retries on this thread
            // until the fd is sent or the attempts run out.
            TaskExecutor.getInstance().execute(this);
            if (!sendFd()) {
                // On failure only a broadcast is sent; the service is not stopped here.
                BroadCastUtils.notifyVpnState(this, FlowLibConstants.VPN_STATE_START_FAIL, "senFd Fail");
            }
        }
    }


    private void stopMobileService() {
        Intent stopIntent = new Intent(this, MobileControllerService.class);
        stopIntent.setAction("action.vpn.mobile.stop");
        stopService(stopIntent);
    }

    /**
     * Order matters: a 3 s pause, the state broadcast, stopSelf, an xlog flush, a 0.5 s pause,
     * then the log is closed and the process is killed, so nothing queued after this call runs.
     */
    private void shutdown(int state, String msg) {
        sleepQuietly(3000);
        BroadCastUtils.notifyVpnState(this, state, msg);
        stopSelf();
        Log.appenderFlush(false);
        sleepQuietly(500);
        Log.appenderClose();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public IBinder onBind(Intent intent) {
        DLog.i("onBind : " + intent);
        return super.onBind(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        DLog.i("onConfigurationChanged : " + configuration);
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate() {
        DLog.i("onCreate ");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        DLog.i("onDestroy ");
        // Goes through stopVpnService, so destroying the service also kills its process.
        stopVpnService(FlowLibConstants.VPN_STATE_STOP, "VPN服务终止");
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        DLog.i("onLowMemory ");
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {
        DLog.i("onRebind : " + intent);
        super.onRebind(intent);
    }

    @Override
    public void onRevoke() {
        DLog.i("onRevoke stop service");
        // Only clears the flag; unlike the other stop paths it does not call stopVpnService.
        running = false;
        super.onRevoke();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The tracking and security libraries are initialised on every start command, before the
        // action is dispatched.
        ILibTrackingContract.Factory.getSingleInstance().getDataRecord().init(this);
        ILibSecureContract.Factory.getSingleInstance().init(this, Environment.getProduct(), Environment.getVersionName(), Environment.getEnvironment());
        // init ZhuGe tracking
        if (null != intent) {
            final VpnConfig vpnConfig = (VpnConfig) intent.getSerializableExtra(FlowLibConstants.EXTRA_VPN_CONFIG);
            if (null != vpnConfig && vpnConfig.isOpenZhuge()) {
                ILibTrackingContract.Factory.getSingleInstance().getZhuGeRecord().init(getApplicationContext(), TrackingConfig.getZhugeAppKey(),
                        AppUtil.getChannelName(this), TrackingConfig.getZhugeUploadUrl());
            }
        }
        DLog.i("onStartCommand " + intent + "\t" + flags + "\t" + startId);
        final String action = intent.getAction();
        DLog.i("onStartCommand " + action + "\t" + ((intent.getExtras() != null) ? intent.getExtras().toString() : ""));
        // Dispatches on four action strings and ignores any other; START_NOT_STICKY keeps the
        // system from recreating the service after it is killed.
        if ("action.vpn.start".equals(action)) {
            startVpn(intent);
        } else if ("action.vpn.stop".equals(action)) {
            stopVpnService(FlowLibConstants.VPN_STATE_STOP, "VPN正常关闭");
        } else if ("action.vpn.mobile.start".equals(action)) {
            if (running) {
                DLog.i("startMobileService ::: ");
                startMobileService();
            }
        } else if ("action.vpn.mobile.stop".equals(action)) {
            stopMobileService();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        DLog.i("onTaskRemoved : " + rootIntent);
        stopVpnService(FlowLibConstants.VPN_STATE_STOP, "用户杀进程");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onTrimMemory(int level) {
        DLog.i("onTrimMemory : " + level);
        super.onTrimMemory(level);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DLog.i("onUnbind : " + intent);
        // Losing a binding is treated as a full stop and kills the process.
        stopVpnService(FlowLibConstants.VPN_STATE_STOP, "VPN服务绑定断开");
        return super.onUnbind(intent);
    }

    @Override
    public void run() {

        DLog.i("run start");
        try {
            Builder builder = new Builder();
            builder.addAddress("26.26.26.1", 24);
            builder.addRoute("0.0.0.0", 0);
            builder.setSession(getApplication().getApplicationInfo().name);
            builder.setMtu(1500);

            // establish() returns null if VPN permission has not been granted; the exception from
            // getFd is then caught below and reported as VPN_STATE_START_FAIL.
            tunInterface = builder.establish();
            DLog.i("createTunConnect mPfd : " + tunInterface);
            tunFd = tunInterface.getFd();

            DLog.i("startLocalService ::: ");
            // VpnServiceManager receives the TUN fd together with a random local port from
            // AppUtils.
            VpnServiceManager.getInstance().startLocalService(this, AppUtils.createRandomLocalPort(),tunFd);

            DLog.i("run end");
        } catch (Exception e) {
            DLog.e("create Vpn Exception", e);
            stopVpnService(FlowLibConstants.VPN_STATE_START_FAIL, "VPN启动异常");
        }
    }

    /**
     * Returns false when tunFd is -1 or every attempt failed.
     */
    public boolean sendFd() {
        boolean result = true;
        DLog.d("start send fd "+tunFd);

        int sendfdCount = 1;
        if (tunFd != -1) {
            int SLEEP_TIME = 200;
            // Counting starts at 1 and stops below 30, so there are at most 29 sendfd attempts,
            // each failure followed by a 200 ms sleep: up to 29 × 200 = 5800 ms of waiting.
            while (sendfdCount < 30) {
                if(!running) {
                    break;
                }
                // The native call passes tunFd to the socket at dataDir/vpn/sock_path; a return of
                // -1 is treated as failure.
                int tunnelFd = com.pingan.vpnsdk.jni.System.sendfd(tunFd, getApplicationInfo().dataDir + "/vpn/sock_path");
                if (tunnelFd != -1) {
                    DLog.d("send mFd success mFd ＝ " + tunFd);
                    break;
                }
                sendfdCount++;
                sleepQuietly(SLEEP_TIME);
            }
        }
        // sendfdCount reaches 30 only when every attempt failed, because a success breaks before
        // the increment.
        if (tunFd == -1 || sendfdCount == 30) {
            DLog.d("send fd fail "+tunFd);
            result = false;
        }
        return result;
    }
}
