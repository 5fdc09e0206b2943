/*
 * Checks flow billing and remaining-flow queries against the app and FlowServer from HostTestBase,
 * whose bills list and waitFor come from there. flow() builds the facade with auth data aimed at
 * the server's port and orderPlatform "bisflow". The first test feeds traffic rows straight into
 * the provider. The second records traffic through TrafficStatisticManager and uploads it with
 * BillUploadTask. The third subscribes to queryRemainFlow while the server is up and again after
 * it stops.
 */
package com.sysaren.linkme.lib.bisflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.sysaren.linkme.lib.bisflow.bean.VpnAuthData;
import com.sysaren.linkme.lib.bisflow.bean.VpnConfig;
import com.sysaren.linkme.lib.bisflow.config.AppUrlConfig;
import com.sysaren.linkme.lib.bisflow.manager.vpn.TrafficStatisticManager;
import com.sysaren.linkme.lib.bisflow.net.vpn.AuthResponse;
import com.sysaren.linkme.lib.bisflow.net.vpn.RemainFlowResponse;
import com.sysaren.linkme.lib.bisflow.provider.VpnProviderConstant;
import com.sysaren.linkme.lib.bisflow.service.task.BillUploadTask;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

/** Flow bills reach the server, and the remaining flow reports them. */
public class FlowBillTest extends HostTestBase {

    private ILibFlowContract flow() {
        AuthResponse.DataBean.JsonBean json = new AuthResponse.DataBean.JsonBean();
        // Uses the global-mode package for the current environment, since that name is read back
        // as packageName in the uploaded bills.
        json.packageName = AppUrlConfig.getVpnPackageForGlobal();
        json.ip = "127.0.0.1";
        json.port = String.valueOf(server.getPort());
        // Comes back from the server as the bill's ffChannel, which
        // billUploadTaskSendsTheTrafficMap asserts.
        json.orderPlatform = "bisflow";
        return ILibFlowContract.Factory.getInstance().init(app, "stg")
                .setVpnAuthData(new VpnAuthData(json)).setVpnConfig(new VpnConfig());
    }

    /**
     * Counts every row in the provider's traffic table and closes the cursor so that repeated
     * calls inside waitFor do not leak.
     */
    private int rows() {
        Cursor cursor = app.getContentResolver().query(VpnProviderConstant.TFColumns.CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void startUploadsTheProviderRowsAndStopClearsThem() throws Exception {
        ILibFlowContract flow = flow();
        ContentValues values = new ContentValues();
        values.put("_package", "com.example.video");
        values.put("_ip", "127.0.0.1");
        values.put("_rx", 3000);
        values.put("_tx", 1000);
        values.put("_startTime", 1700000000000L);
        values.put("_openId", "open-1");
        values.put("_dns", "127.0.0.1");
        Uri row = app.getContentResolver().insert(VpnProviderConstant.TFColumns.CONTENT_URI, values);
        // A successful insert returns the table URI with the new row id appended.
        assertEquals(ContentUris.withAppendedId(VpnProviderConstant.TFColumns.CONTENT_URI, ContentUris.parseId(row)), row);
        values.remove("_dns");
        // The provider rejects a row without _dns and returns null, so only the first row exists
        // and rows() reads 1.
        assertNull(app.getContentResolver().insert(VpnProviderConstant.TFColumns.CONTENT_URI, values));

        flow.startVpn();
        waitFor(() -> server.bills.size() == 1);
        // freeFlow is rx plus tx: 3000 + 1000 = 4000.
        assertEquals("4000", server.bills.get(0).get("freeFlow").getAsString());
        assertEquals("com.example.video", server.bills.get(0).get("packageName").getAsString());
        // Uploading on start leaves the row in place.
        assertEquals(1, rows());

        flow.stopVpn();
        // Stopping sends a second bill and empties the table, so both conditions are polled
        // together.
        waitFor(() -> server.bills.size() == 2 && rows() == 0);
    }

    @Test
    public void billUploadTaskSendsTheTrafficMap() throws Exception {
        flow();
        TrafficStatisticManager.getInstance().init(app);
        TrafficStatisticManager.getInstance().recordTraffic("10050", 100, 200);
        // Both calls use uid 10050 and merge into one row. The second and third arguments add up
        // separately, 100 + 50 = 150 and 200 + 0 = 200, and reach the server as upFlow and
        // downFlow.
        TrafficStatisticManager.getInstance().recordTraffic("10050", 50, 0);
        assertEquals(1, rows());

        new BillUploadTask().triggerUpload();
        waitFor(() -> server.bills.size() == 1);
        assertEquals("150", server.bills.get(0).get("upFlow").getAsString());
        assertEquals("200", server.bills.get(0).get("downFlow").getAsString());
        assertEquals("bisflow", server.bills.get(0).get("ffChannel").getAsString());
    }

    @Test
    public void remainFlowEmitsTheServerFiguresOrAnError() throws Exception {
        final List<String> events = new ArrayList<>();
        // Each event becomes one string in events, and this same observer serves both
        // subscriptions, so the counts add up across them.
        Observer<RemainFlowResponse> observer = new Observer<RemainFlowResponse>() {
            @Override
            public void onCompleted() {
                events.add("completed");
            }

            @Override
            public void onError(Throwable e) {
                events.add("error");
            }

            @Override
            public void onNext(RemainFlowResponse response) {
                events.add(response.data.totalFlow + " " + response.data.remainingFlow);
            }
        };
        ILibFlowContract flow = flow();
        flow.queryRemainFlow("session").subscribe(observer);
        waitFor(() -> events.size() == 2);
        // One onNext with the server's total and remaining figures, followed by onCompleted.
        assertEquals("1024.0000 1024.0000", events.get(0));
        assertEquals("completed", events.get(1));

        server.stop();
        // With the server gone the query ends in onError, which ends the stream without
        // onCompleted, so only one event is added.
        flow.queryRemainFlow("session").subscribe(observer);
        waitFor(() -> events.size() == 3);
        assertTrue(events.get(2).equals("error"));
    }
}
