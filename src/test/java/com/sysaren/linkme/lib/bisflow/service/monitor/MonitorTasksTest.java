/*
 * Feeds TrafficMonitorTask and StateMonitorTask canned byte streams in place of socket connections
 * and checks what each records: per-key transmit counts in TrafficStatisticManager, and remote
 * node error broadcasts. Before each test, VpnServiceManager gets auth data and a default config
 * so the tasks have a session.
 */
package com.sysaren.linkme.lib.bisflow.service.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sysaren.linkme.lib.bisflow.HostTestBase;
import com.sysaren.linkme.lib.bisflow.bean.VpnAuthData;
import com.sysaren.linkme.lib.bisflow.bean.VpnConfig;
import com.sysaren.linkme.lib.bisflow.config.AppUrlConfig;
import com.sysaren.linkme.lib.bisflow.manager.vpn.TrafficStatisticManager;
import com.sysaren.linkme.lib.bisflow.manager.vpn.VpnServiceManager;
import com.sysaren.linkme.lib.bisflow.net.vpn.AuthResponse;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** What the helpers send to the stats and error sockets, as the tasks read it. */
public class MonitorTasksTest extends HostTestBase {

    @Before
    public void session() {
        AuthResponse.DataBean.JsonBean json = new AuthResponse.DataBean.JsonBean();
        json.packageName = AppUrlConfig.getVpnPackageForGlobal();
        json.ip = "127.0.0.1";
        VpnServiceManager.getInstance().addAuthData(new VpnAuthData(json));
        VpnServiceManager.getInstance().setVpnConfig(new VpnConfig());
    }

    private static ByteArrayInputStream message(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    public void aStatsMessageFillingTheBufferIsRecorded() throws Exception {
        StringBuilder stats = new StringBuilder();
        // Each "10050|1|0;" is 10 bytes, so 409 of them make 4090 bytes, and the closing "1|1|0;"
        // adds 6, for 4096 in all; the last record ends exactly at that offset.
        for (int i = 0; i < 409; i++) {
            stats.append("10050|1|0;");
        }
        stats.append("1|1|0;");
        new TrafficMonitorTask(app).handleConnection(message(stats.toString()), new ByteArrayOutputStream());
        // Each record adds its second field to tx, so 409 records of 1 give 409, and the record at
        // the very end must still count for key "1".
        assertEquals(409, TrafficStatisticManager.getInstance().getTrafficMap().get("10050").getTx());
        assertEquals(1, TrafficStatisticManager.getInstance().getTrafficMap().get("1").getTx());
    }

    @Test
    public void errorsAfterANetworkErrorOnOneConnectionStillReachTheListeners() throws Exception {
        new StateMonitorTask(app).handleConnection(new SequenceInputStream(message("3003|1|10.0.0.1\0"), message("201|2\0")),
                new ByteArrayOutputStream());
        List<Integer> nodeCodes = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("action.vpn.remote_node_error".equals(intent.getAction())) {
                nodeCodes.add(intent.getIntExtra("node_state_code", -1));
            }
        }
        // The network error must produce no remote node error broadcast, and the message after it
        // must produce exactly one, with code 1005.
        assertEquals("[1005]", nodeCodes.toString());
    }
}
