package com.sysaren.linkme.lib.bisflow.service;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.sysaren.linkme.lib.bisflow.HostTestBase;
import com.sysaren.linkme.lib.bisflow.ILibFlowContract;
import com.sysaren.linkme.lib.bisflow.bean.VpnAuthData;
import com.sysaren.linkme.lib.bisflow.bean.VpnConfig;
import com.sysaren.linkme.lib.bisflow.config.AppUrlConfig;
import com.sysaren.linkme.lib.bisflow.manager.vpn.VpnServiceManager;
import com.sysaren.linkme.lib.bisflow.net.vpn.AuthResponse;
import com.sysaren.linkme.lib.bisflow.provider.VpnProviderConstant;
import com.sysaren.linkme.lib.bisflow.port.IVpnStateListener;
import com.sysaren.linkme.stub.DeviceHost;
import com.sysaren.linkme.stub.ShadowTunBuilder;
import com.sysaren.linkme.stub.ShadowUnixLocalSocket;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part for the VPN service: a short data dir, the helpers copied by init, consent and
 * the activity and service the code starts built with Robolectric. Each test class runs in a JVM
 * of its own, as the service's process ends after every stop.
 */
@Config(shadows = {ShadowUnixLocalSocket.class, ShadowUnixLocalSocket.ShadowUnixLocalServerSocket.class, ShadowTunBuilder.class})
public abstract class VpnHostTestBase extends HostTestBase {

    protected final List<String> states = new ArrayList<>();
    protected final List<String> nodes = new ArrayList<>();
    protected File vpnDir;
    protected ILibFlowContract flow;
    protected ShadowSocksVpnService service;

    @Before
    public void initHost() throws Exception {
        vpnDir = new File(DeviceHost.prepare(app), "vpn");
        flow = ILibFlowContract.Factory.getInstance().init(app, "stg").addVpnStateListener(new IVpnStateListener() {
            @Override
            public void onVpnStateChange(int state, String msg) {
                states.add(state + " " + msg);
            }

            @Override
            public void onNodeStateChange(int state, String msg) {
                nodes.add(state + " " + msg);
            }
        });
        waitFor(() -> new File(vpnDir, "tun2socks").canExecute() && new File(vpnDir, "ss-local").canExecute());
        AuthResponse.DataBean.JsonBean json = new AuthResponse.DataBean.JsonBean();
        json.packageName = AppUrlConfig.getVpnPackageForGlobal();
        json.ip = "127.0.0.1";
        json.port = String.valueOf(server.getPort());
        json.authKey = "secret";
        json.token = "token-1";
        json.cpOrderNo = "order-1";
        json.protocolType = "socks5";
        json.orderPlatform = "bisflow";
        flow.setVpnAuthData(new VpnAuthData(json)).setVpnConfig(new VpnConfig());
    }

    @After
    public void stopHelpers() {
        VpnServiceManager.getInstance().stopLocalServices();
    }

    /** consent given: VpnActivity starts the service, which the host then runs */
    protected void start() throws Exception {
        assertTrue(flow.startVpn());
        service = DeviceHost.runVpn(app);
        waitFor(() -> states.contains("20009 VPN启动成功"));
    }

    /** appends bytes to the tun, as apps sending packets into it */
    protected static void send(int bytes) throws Exception {
        try (FileOutputStream tun = new FileOutputStream(ShadowTunBuilder.tunFile(), true)) {
            tun.write(new byte[bytes]);
        }
    }

    /** the traffic rows that match the selection */
    protected int rows(String selection) {
        Cursor cursor = app.getContentResolver().query(VpnProviderConstant.TFColumns.CONTENT_URI, null, selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** the helper processes running from this app's vpn dir */
    protected int helpers() throws Exception {
        int count = 0;
        for (File proc : new File("/proc").listFiles()) {
            File cmdline = new File(proc, "cmdline");
            if (proc.getName().matches("\\d+") && cmdline.canRead()
                    && new String(Files.readAllBytes(cmdline.toPath()), StandardCharsets.UTF_8).contains(vpnDir.getPath())) {
                count++;
            }
        }
        return count;
    }
}
