package com.sysaren.linkme.lib.bisflow.monitor;

import android.content.Context;

import com.sysaren.linkme.lib.bisflow.constant.FlowLibConstants;
import com.sysaren.linkme.lib.bisflow.utils.BroadCastUtils;
import com.sysaren.linkme.lib.bisflow.utils.DLog;

import java.io.IOException;
import java.util.Arrays;

/**
 * Runs one native binary on the calling thread until it exits. Exits 9 and 11 cause a restart;
 * other exits are reported as a failure.
 */
public abstract class LocalProcessRunner implements Runnable{

    private volatile boolean stopped;
    protected Process process;
    protected String[] command;
    protected String processName;
    protected int fd;
    protected long startTime;
    protected int port;

    protected Context context;
    /**
     * Set before a restart, so the next run resends fd through sendFd.
     */
    boolean restarting = false;

    private void destroyProcess() {
        DLog.i("onDestroy :: " + processName);
        if (process != null) {
            try {
                process.destroy();
            } catch (Exception e) {
            }
        }
    }

    protected abstract void prepareCommand();

    protected void  initProcess(String[] command){

        try {
            process = new ProcessBuilder().command(command).redirectErrorStream(true).start();
            startTime = System.currentTimeMillis();
        } catch (Exception e) {
            DLog.e(processName + "initProcess Exception", e);
        }
    }

    public void stop()
    {
        DLog.i(processName +" stop ::: ");
        if (process != null) {
            try {
                // stopped is set before destroy, so the runner sees the shutdown as requested. The
                // finally block clears process and command, so the next start must rebuild command.
                stopped = true;
                process.destroy();
            } catch (Exception e) {
            } finally {
                process = null;
                command = null;
            }
        }
    }

    public void startCommand(){
        try {
            // destroyProcess runs before the 3 s check. A call within 3000 ms of the last start
            // therefore still ends the old process and then reports the failure without a new one.
            if (startTime != 0){
                destroyProcess();
            }

            // 距上次启动不足3秒则不再启动
            if ((System.currentTimeMillis() - startTime) < 3000L){
                BroadCastUtils.notifyVpnState(context, FlowLibConstants.VPN_STATE_KILL, processName + "启动异常");
                return;
            }

            stopped = false;

            prepareCommand();

            if (command == null){
                DLog.i("prepareCommand error command is Null");
                return;
            }

            DLog.i("startCommand " + Arrays.toString(command));

            // If start fails, initProcess leaves process null. That leads to the "启动异常" branch
            // below.
            initProcess(command);

            if (process != null){

                if (restarting && fd > 0)
                {
                    sendFd();
                }

                BroadCastUtils.notifyVpnState(context, FlowLibConstants.VPN_STATE_LOCAL_SERVICE_SUCCESS, "");

                // Reads and drops the binary's output until it exits, so a full pipe never blocks
                // it; stop() closes the output, which also ends the read.
                Process running = process;
                try {
                    byte[] output = new byte[FlowLibConstants.BUFFER_SIZE];
                    while (running.getInputStream().read(output) != -1) {
                    }
                } catch (IOException e) {
                    DLog.i(processName + "output closed");
                }
                // Blocks this thread until the binary exits.
                running.waitFor();
            }

            // stop() sets stopped from another thread, which separates a requested shutdown from a
            // crash.
            if (stopped) {
                DLog.i(processName + "正常关闭，不需要后续处理");
            }
            else if (process == null){
                BroadCastUtils.notifyVpnState(context, FlowLibConstants.VPN_STATE_START_FAIL, "local://" + processName + "进程启动异常");
            }
            else
            {
                int exit = process.exitValue();
                DLog.i("start local process error " + exit);
                if (exit == 9 || exit == 11) {
                    DLog.d(processName + "LocalProcess start error [notify restart]");
                    restarting = true;
                    // The restart is recursive. startTime still holds the last launch time, so a
                    // process that died within 3 s is not relaunched but reported with 20012.
                    startCommand();
                } else {
                    DLog.d(processName + "LocalProcess start error [notify stop]");
                    BroadCastUtils.notifyVpnState(context, FlowLibConstants.VPN_STATE_KILL, processName + "启动异常 exit : " + exit);
                }
            }
        }catch (Exception e) {
            DLog.e(processName + "LocalProcess start error ", e);
            BroadCastUtils.notifyVpnState(context, FlowLibConstants.VPN_STATE_START_FAIL, processName + "启动异常" + e);
        }

    }

    /**
     * 通过sendfd 的方式把fd传递过去
     */
    public boolean sendFd() {

        DLog.d("start send fd " + fd);

        // Tries 9 times (i = 1..9), sleeping 200 ms after each failure, so about 1.8 s in total.
        // An fd of -1 skips sending entirely.
        if (fd != -1) {
            int i = 1;
            while (i < 10) {
                // The socket path is dataDir/vpn/sock_path, which is the directory
                // Tun2SocksProcess passes as --sock-path.
                if (com.pingan.vpnsdk.jni.System.sendfd(fd, context.getApplicationInfo().dataDir + "/vpn/sock_path") != -1) {
                    DLog.d("send mFd success mFd ＝ " + fd);
                    return true;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    DLog.e("send mFd fail mFd ＝ " + fd, e);
                }
                i++;
            }
        }
        DLog.d("send fd fail " + fd);
        return false;
    }

    @Override
    public void run() {
        //启动
        startCommand();
    }
}
