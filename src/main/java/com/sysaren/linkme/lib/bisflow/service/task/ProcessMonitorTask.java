/*
 * Every 5 seconds runs "ps", filters the output by the app's package name, and checks that lines
 * containing tun2socks and ss-local both appear. If either is missing it broadcasts VPN_STATE_KILL
 * with a message naming it; otherwise it broadcasts VPN_STATE_RUNNING, so every check sends a
 * broadcast. firstRun only changes the wording: a process missing on the first check is reported
 * as not started, later as terminated. An IOException from exec ends the loop.
 */
package com.sysaren.linkme.lib.bisflow.service.task;

import android.content.Context;

import com.sysaren.linkme.lib.bisflow.constant.FlowLibConstants;
import com.sysaren.linkme.lib.bisflow.service.LoopRunnable;
import com.sysaren.linkme.lib.bisflow.utils.BroadCastUtils;
import com.sysaren.linkme.lib.bisflow.utils.DLog;
import com.sysaren.linkme.lib.bisflow.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 每隔5秒钟检测一次tun2socks/ss-local进程情况，
 * 如果任意进程挂掉，则发送异常通知
 */
public class ProcessMonitorTask extends LoopRunnable {

    /**
     * True only for the first check; cleared at the end of each pass.
     */
    private boolean firstRun = true;
    private Context appContext;

    public ProcessMonitorTask(Context context) {
        tag = "ProcessMonitorTask ";// 设置prefix
        this.appContext = context.getApplicationContext();
    }

    private void pauseBetweenChecks() {
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        while (running) {
            // Sleeping first gives the helper processes 5 seconds to start before the first check.
            pauseBetweenChecks();
            // A task stopped during the pause checks nothing, so a stopped VPN's helpers are not
            // reported as dead.
            if (!running) {
                break;
            }
            String cmd = "ps ";
            try {
                Process psProcess = Runtime.getRuntime().exec(cmd);
                InputStream inputStream = psProcess.getInputStream();
                InputStream errorStream = psProcess.getErrorStream();
                if (inputStream != null) {
                    // IOUtils filters the ps output with the package name before the lines are
                    // scanned.
                    String outs = IOUtils.inputStreamToStringAndFilter(inputStream, appContext.getPackageName());
                    boolean tun2socksAlive = false;
                    boolean ssLocalAlive = false;
                    String[] psInfo = outs.split("\\n");
                    // Plain substring matches, so any kept line naming a helper counts it as
                    // alive.
                    for (String line : psInfo) {
                        if (line.contains("tun2socks")) {
                            tun2socksAlive = true;
                        }
                        if (line.contains("ss-local")) {
                            ssLocalAlive = true;
                        }
                    }
                    // 判定依据，所有进程都存活
                    if (!tun2socksAlive || !ssLocalAlive) {
                        String failure = firstRun ? "未启动" : "异常终止";
                        StringBuilder sb = new StringBuilder();
                        sb.append("进程信息异常, ");
                        // When both are missing, tun2socksAlive is false and the message names
                        // only tun2socks.
                        sb.append(tun2socksAlive ? "ss-local 进程" : "tun2socks 进程");
                        sb.append(failure);

                        // 进程异常
                        DLog.i(sb.toString());
                        BroadCastUtils.notifyVpnState(appContext, FlowLibConstants.VPN_STATE_KILL, sb.toString());
                    } else {
                        // 进程正常
                        BroadCastUtils.notifyVpnState(appContext, FlowLibConstants.VPN_STATE_RUNNING, "进程状态正常");
                    }

                } else {
                    if (errorStream != null) {
                        DLog.i("error : " + IOUtils.inputStreamToString(errorStream));
                    }
                }
                // Each ps process is destroyed after its output is read, once per pass.
                psProcess.destroy();
            } catch (IOException e) {
                DLog.e("runing exception ", e);
                running = false;
            }
            // Also reached after an IOException, so the next message would say terminated if the
            // loop went on.
            firstRun = false;
        }
    }
}
