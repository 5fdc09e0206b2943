/*
 * Probes the proxy node every 30 seconds with a TCP connect from a socket protected from the VPN,
 * and counts the failures in a row. A successful connect resets the count, while an exception or
 * an unconnected socket adds one. Once the count passes 5, that is on the sixth failure in a row,
 * it broadcasts VPN_STATE_KILL and stops the loop.
 */
package com.sysaren.linkme.lib.bisflow.service.task;

import android.net.VpnService;

import com.sysaren.linkme.lib.bisflow.constant.FlowLibConstants;
import com.sysaren.linkme.lib.bisflow.service.LoopRunnable;
import com.sysaren.linkme.lib.bisflow.utils.BroadCastUtils;
import com.sysaren.linkme.lib.bisflow.utils.DLog;
import com.sysaren.linkme.lib.bisflow.utils.IOUtils;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;

/**
 * 在VPN建立后检测与节点的连通性，如果节点无响应或断开则通知UI进行提示
 */
public class NetWorkMonitorTask extends LoopRunnable {

    private VpnService vpnService;
    private String host;
    private int port;
    /**
     * Failures in a row; reset to 0 on each successful probe.
     */
    private int failCount;

    public NetWorkMonitorTask(VpnService vpnService, String host, int port) {
        tag = "NetWorkMonitorTask ";// 设置prefix
        this.vpnService = vpnService;
        this.host = host;
        this.port = port;
    }

    private void pauseBeforeRetry() {
        try {
            Thread.sleep(30000);
        } catch (Exception ex) {
            DLog.e("Exception sleep", ex);
        }
    }

    @Override
    public void run() {
        while (running) {
            Socket socket = null;
            InputStream in = null;
            try {
                // Protected before it connects, so the probe bypasses the tunnel.
                socket = SocketChannel.open().socket();
                // If protect fails, no connect is tried and failCount is left unchanged.
                if (vpnService.protect(socket)) {
                    socket.connect(new InetSocketAddress(host, port));
                    in = socket.getInputStream();
                    socket.setTcpNoDelay(true);
                    socket.setSoTimeout(2000);

                    //网络判定方式1
                    if (socket.isConnected()) {
                        DLog.i(" ::: 网络畅通");
                        failCount = 0;
                    } else {
                        //网络判定方式2
                        InetAddress inetAddress = socket.getInetAddress();
                        DLog.i("::: 节点异常 isReachAble : " + inetAddress.isReachable(2000) + "\t" + inetAddress.getHostName() + "\t" + inetAddress.getHostAddress() + "\t" + socket.getPort());
                        failCount++;
                    }
                } else {
                    in = null;
                }

            } catch (Exception e) {
                failCount++;
                DLog.e(tag + "检测网络异常 ::: ", e);
            } finally {
                IOUtils.safeClose(in);
                IOUtils.safeClose(socket);

                // Checked in finally so it runs after success or failure; counts 1 to 5 pass, 6
                // kills.
                if (failCount > 5) {
                    BroadCastUtils.notifyVpnState(vpnService.getApplicationContext(), FlowLibConstants.VPN_STATE_KILL, "节点检测连续异常");
                    running = false;
                }
            }
            // Even after running is cleared, one more 30-second pause happens before the loop
            // exits.
            pauseBeforeRetry();
        }
    }
}
