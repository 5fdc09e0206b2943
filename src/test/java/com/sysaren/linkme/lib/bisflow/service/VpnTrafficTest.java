package com.sysaren.linkme.lib.bisflow.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import com.sysaren.linkme.lib.bisflow.provider.VpnProviderConstant;
import com.sysaren.linkme.stub.ShadowTunBuilder;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

import java.io.FileOutputStream;

public class VpnTrafficTest extends VpnHostTestBase {

    @Test
    public void tunTrafficIsStoredAndBilledAndStopEndsTheHelpers() throws Exception {
        start();
        try (FileOutputStream tun = new FileOutputStream(ShadowTunBuilder.tunFile(), true)) {
            tun.write(new byte[1500]);
        }
        waitFor(() -> {
            Cursor cursor = app.getContentResolver().query(VpnProviderConstant.TFColumns.CONTENT_URI, null, "_tx=1500", null, null);
            boolean stored = cursor.getCount() == 1;
            cursor.close();
            return stored;
        });

        flow.stopVpn();
        assertTrue(states.contains("20011 关闭VPN"));
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("action.vpn.stop", stop.getAction());
        service.onStartCommand(stop, 0, 2);
        waitFor(() -> !server.bills.isEmpty());
        assertEquals("1500", server.bills.get(0).get("freeFlow").getAsString());
        assertEquals(app.getPackageName(), server.bills.get(0).get("packageName").getAsString());
        assertEquals(0, helpers());
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(wrapper.getIntentFilter().hasAction("android.intent.action.SIM_STATE_CHANGED"));
        }

        flow.release();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(wrapper.getIntentFilter().hasAction("action.vpn.state_change"));
        }
    }
}
