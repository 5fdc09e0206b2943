package com.sysaren.linkme.lib.bisflow.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import com.sysaren.linkme.lib.bisflow.provider.VpnProviderConstant;
import com.sysaren.linkme.stub.ShadowTunBuilder;

import org.junit.Test;

import java.io.FileOutputStream;

/** The VPN stopped and started again while the service's process lives on. */
public class VpnRestartTest extends VpnHostTestBase {

    private int rows(String selection) {
        Cursor cursor = app.getContentResolver().query(VpnProviderConstant.TFColumns.CONTENT_URI, null, selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private void send(int bytes) throws Exception {
        try (FileOutputStream tun = new FileOutputStream(ShadowTunBuilder.tunFile(), true)) {
            tun.write(new byte[bytes]);
        }
    }

    @Test
    public void aSecondSessionRunsItsOwnHelpersAndRecordsItsOwnTraffic() throws Exception {
        start();
        send(1500);
        waitFor(() -> rows("_tx=1500") == 1);
        flow.stopVpn();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        waitFor(() -> !server.bills.isEmpty() && rows(null) == 0);

        ShadowTunBuilder.tunFile().delete();
        states.clear();
        start();
        send(700);
        waitFor(() -> rows("_tx=700") == 1);
        assertEquals(2, helpers());
    }
}
