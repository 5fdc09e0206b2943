/*
 * Builds the ss-local command line for LocalProcessRunner, which calls prepareCommand on each
 * start and then launches the result. The server address, port and password come from
 * VpnServiceManager's auth data at that moment, so a restart picks up current values.
 */
package com.sysaren.linkme.lib.bisflow.monitor.process;

import android.content.Context;

import com.sysaren.linkme.lib.bisflow.constant.FlowLibConstants;
import com.sysaren.linkme.lib.bisflow.monitor.LocalProcessRunner;
import com.sysaren.linkme.lib.bisflow.bean.VpnAuthData;
import com.sysaren.linkme.lib.bisflow.manager.vpn.VpnServiceManager;
import com.sysaren.linkme.lib.bisflow.utils.DLog;

import java.util.ArrayList;
import java.util.List;

public class ShadowsocksProcess extends LocalProcessRunner {

    private String vpnDir;

    public ShadowsocksProcess(Context context, int proxyPort) {
        this.context = context;
        this.port = proxyPort;
        this.processName = "ss-local进程\t";
        // The constructor runs on the creating thread, so that thread is renamed, not the one that
        // later executes run().
        Thread.currentThread().setName(processName);
        vpnDir = this.context.getApplicationInfo().dataDir + "/vpn";
    }

    @Override
    protected void prepareCommand() {

        // authData must be set before start. Its ip, port and password go after -s, -p and -k.
        VpnAuthData authData = VpnServiceManager.getInstance().getAuthData();

        List<String> cmd = new ArrayList<>();
        cmd.add(vpnDir + "/ss-local");
        cmd.add("-V");
        cmd.add("-u");
        cmd.add("-b");
        cmd.add("127.0.0.1");
        cmd.add("-t");
        cmd.add("600");
        cmd.add("-P");
        cmd.add(vpnDir);
        cmd.add("-l");
        // The local listening port bound on 127.0.0.1.
        cmd.add(String.valueOf(port));
        cmd.add("-s");
        cmd.add(authData.getIp());
        cmd.add("-p");
        cmd.add(authData.getPort());
        cmd.add("-k");
        cmd.add(authData.getPassword());
        cmd.add("-m");
        cmd.add(FlowLibConstants.VPN_ENCRYPT_EAS_256);
        cmd.add("--acl");
        cmd.add(vpnDir + "/local.acl");
        cmd.add("--app-pid");
        // Passes this app's own process id to the binary.
        cmd.add("" + android.os.Process.myPid());
        cmd.add("--heartbeat");
        cmd.add("3");
        cmd.add("--enable-log");
        // Logging in the binary follows DLog.isDebug at the time of each start.
        cmd.add(DLog.isDebug ? "1" : "0");
        // Setting the command field is what lets startCommand proceed past its null check.
        command = cmd.toArray(new String[cmd.size()]);
    }


}
