/*
 * Background service that, every three seconds on the main thread, either reattaches the small
 * floating window or refreshes both floating views with the current VPN state. It stops itself at
 * creation when FWWindowManager reports the feature disabled. It cancels its timer when destroyed.
 */
package com.sysaren.linkme.lib.bisflow.fw;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.support.annotation.Nullable;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisflow.ILibFlowContract;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时任务，每隔三秒钟刷新一次小悬浮窗的免流字样
 */
public class FWService extends Service {

    private Handler handler;
    private Timer timer;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (!FWWindowManager.getInstance().isEnabled()){
           Lg.i("Function FL is shutdown.");
           this.stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // onStartCommand runs on the main thread, so a handler created here lets the Timer's
        // worker thread hand view work to the main looper.
        handler = new Handler();

        Lg.i("floatWindowPid->onStartCommand->" + Process.myPid());

        // Repeated start commands reuse the running timer; only the handler is replaced.
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new PollTask(), 0, 3000);
        }
        return Service.START_NOT_STICKY;
    }

    private class PollTask extends TimerTask {

        @Override
        public void run() {
            // TimerTask.run executes on the Timer thread, so all window and view calls are posted
            // rather than made here.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!FWWindowManager.getInstance().isShowing()) {
                        FWWindowManager.getInstance().getSmallView(FWService.this).register();
                        FWWindowManager.getInstance().removeBigWindow(FWService.this);
                    } else {
                        FWBigView.getInstance(FWService.this)
                                .updateState(ILibFlowContract.Factory.getInstance()
                                        .getVpnState());
                        FWSmallView.getInstance(FWService.this).refreshBackground();
                    }
                }
            });
        }
    }

}
