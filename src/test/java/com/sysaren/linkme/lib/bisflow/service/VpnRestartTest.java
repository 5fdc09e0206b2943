/*
 * Runs one VPN session with 1500 bytes of tun traffic, stops it and waits for the bill and an
 * empty traffic table. It then starts a second session in the same service and expects a row for
 * its own 700 bytes and two helper processes, not four.
 */
package com.sysaren.linkme.lib.bisflow.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.sysaren.linkme.stub.ShadowTunBuilder;

import org.junit.Test;

/** The VPN stopped and started again while the service's process lives on. */
public class VpnRestartTest extends VpnHostTestBase {

    @Test
    public void aSecondSessionRunsItsOwnHelpersAndRecordsItsOwnTraffic() throws Exception {
        start();
        send(1500);
        waitFor(() -> rows("_tx=1500") == 1);
        flow.stopVpn();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        waitFor(() -> !server.bills.isEmpty() && rows(null) == 0);

        // Deleting the tun file and clearing states makes the second start wait for a new start
        // state instead of matching the first.
        ShadowTunBuilder.tunFile().delete();
        states.clear();
        start();
        send(700);
        waitFor(() -> rows("_tx=700") == 1);
        assertEquals(2, helpers());
    }
}
