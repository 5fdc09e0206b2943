/*
 * Drives the library facade as a host app would, under Robolectric with the socket and tun
 * shadows. It starts FlowServer, prepares the device host, initialises the facade for "stg" and
 * registers a listener that prints each state change. It then hands the facade auth data aimed at
 * FlowServer's port and a default VpnConfig, and asks it to start. DeviceHost runs the VPN
 * service, and the main looper is spun until the state reads running. Stopping mirrors this:
 * stopVpn queues a service intent, which is delivered by hand before release and server shutdown.
 */
package com.sysaren.linkme.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sysaren.linkme.lib.bisflow.ILibFlowContract;
import com.sysaren.linkme.lib.bisflow.bean.VpnAuthData;
import com.sysaren.linkme.lib.bisflow.bean.VpnConfig;
import com.sysaren.linkme.lib.bisflow.constant.FlowLibConstants;
import com.sysaren.linkme.lib.bisflow.net.vpn.AuthResponse;
import com.sysaren.linkme.lib.bisflow.port.IVpnStateListener;
import com.sysaren.linkme.lib.bisflow.service.ShadowSocksVpnService;
import com.sysaren.linkme.stub.DeviceHost;
import com.sysaren.linkme.stub.FlowServer;
import com.sysaren.linkme.stub.ShadowTunBuilder;
import com.sysaren.linkme.stub.ShadowUnixLocalSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A host app's use of the facade: init, auth data and config, start, the states it gets, stop.
 * Robolectric and the stand-ins in stubs/ play the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowUnixLocalSocket.class, ShadowUnixLocalSocket.ShadowUnixLocalServerSocket.class, ShadowTunBuilder.class})
public class FacadeExample {

    @Test
    public void run() throws Exception {
        FlowServer server = FlowServer.start();
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.prepare(app);

        ILibFlowContract flow = ILibFlowContract.Factory.getInstance().init(app, "stg");
        flow.addVpnStateListener(new IVpnStateListener() {
            @Override
            public void onVpnStateChange(int state, String msg) {
                System.out.println("vpn state " + state + " " + msg);
            }

            @Override
            public void onNodeStateChange(int state, String msg) {
                System.out.println("node state " + state + " " + msg);
            }
        });
        AuthResponse.DataBean.JsonBean order = new AuthResponse.DataBean.JsonBean();
        // The package name comes from the facade itself rather than a literal, so the order
        // matches what the facade reports.
        order.packageName = flow.getVpnPackageName();
        order.ip = "127.0.0.1";
        // The upstream port is the one FlowServer actually bound, so VPN traffic goes to the
        // server started above.
        order.port = String.valueOf(server.getPort());
        order.authKey = "secret";
        order.protocolType = "socks5";
        flow.setVpnAuthData(new VpnAuthData(order)).setVpnConfig(new VpnConfig());
        Thread.sleep(1000); // init copies the helpers in the background

        System.out.println("startVpn: " + flow.startVpn());
        ShadowSocksVpnService service = DeviceHost.runVpn(app);
        // Bounded wait of at most 100 rounds of idle plus 50 ms, about 5 seconds; the example
        // carries on whether or not VPN_STATE_RUNNING was reached. Idling lets callbacks posted to
        // the main looper run.
        for (int i = 0; i < 100 && flow.getVpnState() != FlowLibConstants.VPN_STATE_RUNNING; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        flow.stopVpn();
        // Robolectric records the stop intent that stopVpn started but does not deliver it, so it
        // is fetched here and passed to the service by hand with startId 2.
        Intent stop = shadowOf(app).getNextStartedService();
        service.onStartCommand(stop, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Released only after the looper has drained the stop handling, so the listener still sees
        // the final state changes.
        flow.release();
        server.stop();
    }
}
