/*
 * Receives a socket descriptor passed over a local socket and has the VPN service protect it, so
 * that socket's traffic goes around the tunnel. The peer sends one byte with the descriptor
 * attached as ancillary data; handleConnection reads the byte, gets the int fd through the
 * reflected FileDescriptor.getInt$ accessor, calls VpnService.protect, writes back one status
 * byte, and closes the received descriptor through the native jniclose helper.
 */
package com.sysaren.linkme.lib.bisflow.service.monitor;

import android.content.Context;
import android.net.VpnService;

import com.sysaren.linkme.lib.bisflow.service.ShadowSocksVpnService;
import com.sysaren.linkme.lib.bisflow.service.LocalSocketServer;
import com.sysaren.linkme.lib.bisflow.utils.DLog;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * ss 与 tun2socks 连接时使用，实现 vpnservice 的 protect
 */
public class ProtectTcpTask extends LocalSocketServer {

    private VpnService vpnService;
    private int fd = 0;

    public ProtectTcpTask(Context context, ShadowSocksVpnService shadowSocksVpnService) {
        this.context = context;
        this.vpnService = shadowSocksVpnService;
        this.socketPath = context.getApplicationInfo().dataDir + "/vpn/protect_path";
        this.tag = "ProtectTcpTask ";// 设置prefix
        Thread.currentThread().setName(tag);
    }

    /**
     * The method is looked up again on each connection; if getInt$ is missing, null comes back.
     */
    private Method getFdIntMethod() {
        Method getFdMethod = null;
        try {
            getFdMethod = FileDescriptor.class.getMethod("getInt$");
            getFdMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            DLog.e(tag + "getFdMethod Exception", e);
        }
        return getFdMethod;
    }

    @Override
    protected void handleConnection(InputStream in, OutputStream out) throws IOException, IllegalAccessException, InvocationTargetException {
        if (clientSocket != null) {
            // Ancillary descriptors arrive with the data that is read, so this byte must be read
            // before getAncillaryFileDescriptors can return them.
            in.read();
            FileDescriptor[] ancillaryFileDescriptors = clientSocket.getAncillaryFileDescriptors();
            if (ancillaryFileDescriptors != null && ancillaryFileDescriptors.length > 0) {
                fd = Integer.parseInt(String.valueOf(getFdIntMethod().invoke(ancillaryFileDescriptors[0])));
                boolean protect = vpnService.protect(fd);
                // One status byte: 0 when protect succeeded, 1 when it failed.
                int flag = protect ? 0 : 1;
                out.write(flag);
                // Closes this process's copy of the received fd once protect is done.
                com.pingan.vpnsdk.jni.System.jniclose(fd);
            }
        }
    }
}
