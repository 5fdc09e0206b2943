/*
 * Follows one VPN session to its end. The 1500 bytes written to the tun become one traffic row,
 * and stopVpn reports 20011 and sends the stop action to the service. The service then bills those
 * 1500 bytes under the app's package and ends both helpers, and release unregisters the SIM-state
 * and VPN-state receivers.
 */
package com.sysaren.linkme.lib.bisflow.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

public class VpnTrafficTest extends VpnHostTestBase {

    @Test
    public void tunTrafficIsStoredAndBilledAndStopEndsTheHelpers() throws Exception {
        start();
        send(1500);
        waitFor(() -> rows("_tx=1500") == 1);

        flow.stopVpn();
        assertTrue(states.contains("20011 关闭VPN"));
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("action.vpn.stop", stop.getAction());
        // The stop intent is handed to the running service by hand, with startId 2 following the
        // first start.
        service.onStartCommand(stop, 0, 2);
        waitFor(() -> !server.bills.isEmpty());
        assertEquals("1500", server.bills.get(0).get("freeFlow").getAsString());
        assertEquals(app.getPackageName(), server.bills.get(0).get("packageName").getAsString());
        assertEquals(0, helpers());

        flow.release();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(wrapper.getIntentFilter().hasAction("android.intent.action.SIM_STATE_CHANGED"));
            assertFalse(wrapper.getIntentFilter().hasAction("action.vpn.state_change"));
        }
    }
}
