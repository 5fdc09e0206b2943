/*
 * Receives traffic statistics from the proxy over a local socket under the app data dir and
 * records them through TrafficStatisticManager, which the constructor initializes. Each connection
 * is read once, parsed into records, and answered with a single 0 byte.
 */
package com.sysaren.linkme.lib.bisflow.service.monitor;

import android.content.Context;

import com.sysaren.linkme.lib.bisflow.constant.FlowLibConstants;
import com.sysaren.linkme.lib.bisflow.manager.vpn.TrafficStatisticManager;
import com.sysaren.linkme.lib.bisflow.service.LocalSocketServer;
import com.sysaren.linkme.lib.bisflow.utils.DLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * DESC : 流量监听者
 */
public class TrafficMonitorTask extends LocalSocketServer {


    public TrafficMonitorTask(Context context) {
        tag = "TrafficMonitorTask ";
        this.context = context;
        socketPath = this.context.getApplicationInfo().dataDir + "/vpn/stat_path";
        TrafficStatisticManager.getInstance().init(this.context);
        Thread.currentThread().setName(tag);
    }

    /**
     * Records are separated by ';' and each must have exactly three '|' fields: a key, an input
     * count and an output count. For example, "a|10|20;b|5" records a with 10 and 20 and logs b as
     * bad. A count that fails to parse as a long is logged, and the remaining records are still
     * processed.
     */
    private void processTrafficStats(String data) {
        String[] records = data.split(";");
        for (String info : records) {
            DLog.i("tf : " + info);
            String[] fields = info.split("\\|");
            if (fields.length != 3) {
                DLog.i("data error : " + Arrays.toString(fields));
                continue;
            }
            try {
                long batchInput = Long.parseLong(fields[1]);
                long batchOut = Long.parseLong(fields[2]);
                TrafficStatisticManager.getInstance().recordTraffic(fields[0], batchInput, batchOut);
            } catch (Exception error) {
                DLog.e("error::", error);
            }
        }
    }

    @Override
    protected void handleConnection(InputStream in, OutputStream out) throws IOException {
        byte[] data = new byte[FlowLibConstants.BUFFER_SIZE];
        if (in.read(data) != -1) {
            String info = new String(data, FlowLibConstants.ASCII);
            // A message that fills the buffer has no 0 byte and is taken whole.
            info = info.substring(0, info.indexOf(0) == -1 ? info.length() : info.indexOf(0));
            DLog.i("info : " + info);
            processTrafficStats(info);
        }
        // Written even when the first read found the stream already ended, so the peer gets
        // exactly one 0 byte back per connection.
        out.write(0);
    }
}
