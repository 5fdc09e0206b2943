package com.sysaren.linkme.lib.bisflow.monitor.process;

import android.content.Context;

import com.sysaren.linkme.lib.bisflow.monitor.LocalProcessRunner;
import com.sysaren.linkme.lib.bisflow.utils.DLog;

import java.util.ArrayList;
import java.util.List;

public class Tun2SocksProcess extends LocalProcessRunner {

    private String vpnDir;
    /**
     * tunFd is the tun descriptor. It goes on the command line as --tunfd and is resent through
     * sendFd on a restart when it is above 0.
     */
    public Tun2SocksProcess(Context context, int proxyPort, int tunFd) {
        this.context = context;
        this.fd = tunFd;
        this.port = proxyPort;
        this.processName = "tun2socks进程\t";
        // Renames the constructing thread, not the thread that later runs startCommand.
        Thread.currentThread().setName(processName);
        vpnDir = this.context.getApplicationInfo().dataDir + "/vpn";
    }

    @Override
    protected void prepareCommand() {
        final List<String> cmd = new ArrayList<>();

        cmd.add(vpnDir + "/tun2socks");
        cmd.add("--netif-ipaddr");
        cmd.add("26.26.26.2");
        cmd.add("--netif-netmask");
        cmd.add("255.255.255.0");
        cmd.add("--socks-server-addr");
        cmd.add("127.0.0.1:" + port);
        cmd.add("--tunfd");
        // The descriptor number is passed as decimal text. The runner also resends it through
        // sendFd on a restart.
        cmd.add(String.valueOf(fd));
        cmd.add("--tunmtu");
        cmd.add("1500");
        cmd.add("--sock-path");
        cmd.add(vpnDir);
        cmd.add("--loglevel");
        cmd.add("3");
        cmd.add("--app-pid");
        cmd.add("" + android.os.Process.myPid());
        cmd.add("--heartbeat");
        cmd.add("3000");
        cmd.add("--enable-log");
        cmd.add(DLog.isDebug ? "1" : "0");
        cmd.add("--dns-encrypt");
        cmd.add("0");

        // Rebuilt on every start, because stop() clears command.
        command = cmd.toArray(new String[cmd.size()]);
    }


}
