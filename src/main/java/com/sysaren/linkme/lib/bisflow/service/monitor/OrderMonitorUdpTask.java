/*
 * Collects per-app UDP traffic counts sent over a local socket and warns once per uid when its
 * total passes a limit. Each connection carries one or more "uid|n|n" records separated by ";" and
 * ending at a NUL, and gets the fixed reply "0|" before recordTraffic parses it. recordTraffic
 * keeps running per-uid totals only for uids allowed under the current auth data's package, and
 * sends a broadcast the first time a total exceeds udpLimit. stop uploads all totals as one JSON
 * record through recordUdpTotal, if any were kept.
 */
package com.sysaren.linkme.lib.bisflow.service.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.sysaren.linkme.lib.bisflow.constant.FlowLibConstants;
import com.sysaren.linkme.lib.bisflow.constant.ProxyErrorCode;
import com.sysaren.linkme.lib.bisflow.manager.vpn.OrderParamManager;
import com.sysaren.linkme.lib.bisflow.manager.vpn.VpnServiceManager;
import com.sysaren.linkme.lib.bisflow.service.LocalSocketServer;
import com.sysaren.linkme.lib.bisflow.utils.BroadCastUtils;
import com.sysaren.linkme.lib.bisflow.utils.DLog;
import com.sysaren.linkme.lib.bisflow.utils.TraceUtils;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 长连接，Socks5 udp 流量统计，上报
 */
public class OrderMonitorUdpTask extends LocalSocketServer {

    private Map<String, Long> trafficByApp;         //key = uid , value = traffic (bytes)
    private Map<String, Integer> notifiedApps;      //key = uid , value = 1 (已通知)
    /**
     * The constructor always overwrites this default with the VPN config value; the limit counts
     * bytes.
     */
    private long udpLimit = 100 * 1024;         //单位为字节byte

    public OrderMonitorUdpTask(Context context) {
        this.context = context;
        this.tag = "OrderMonitorUdpTask ";// 设置prefix
        socketPath = context.getApplicationInfo().dataDir + "/vpn/udp_stat";
        Thread.currentThread().setName(tag);

        trafficByApp = new HashMap<>();
        notifiedApps = new HashMap<>();
        // If the config value is not a number, parseLong throws and the task cannot be built.
        udpLimit = Long.parseLong(VpnServiceManager.getInstance().getVpnConfig().getUdpLimit());
    }

    private void recordTraffic(String request) {
        if (!TextUtils.isEmpty(request)) {
            // E.g. "1001|300|200;1002|50|0" gives two records; uid 1001 gains 300 + 200 = 500
            // bytes.
            String[] split = request.split(";");
            for (String data : split) {
                String[] result = data.split("\\|");
                String uid = result[0];
                String inc1 = result[1];
                String inc2 = result[2];

                String pcName = OrderParamManager.getInstance().getPackageNameByUid(uid);

                // The auth data's package is looked up for each record, so uids outside the
                // current order are skipped and never counted.
                boolean supportApps = OrderParamManager.getInstance().isUidAllowed(VpnServiceManager.getInstance().getAuthData().getPackageName(), uid);
                if (!supportApps) {
                    DLog.i("非免流APP，不做处理");
                    continue;
                }
                // Totals only grow for the task's life; nothing here resets them.
                if (trafficByApp.containsKey(uid)) {
                    Long used = trafficByApp.get(uid);
                    trafficByApp.put(uid, used + Long.parseLong(inc1) + Long.parseLong(inc2));
                } else {
                    trafficByApp.put(uid, Long.parseLong(inc1) + Long.parseLong(inc2));
                }
                DLog.i("notice :: " + uid + "\t" + pcName + " has used " + String.valueOf(trafficByApp.get(uid)) + "B");

                //检测跟新后流量是否超过

                if (trafficByApp.get(uid) <= udpLimit) {
                    continue;
                }

                //检测是否通知过
                if (!notifiedApps.containsKey(uid)) {
                    DLog.i("首次使用超过100K提醒用户");
                    //通知
                    BroadCastUtils.notifyNodeErrorState(context, ProxyErrorCode.SPEED_UDP_OVER_FLOW, pcName);
                    //超过则存储
                    notifiedApps.put(uid, 1);
                }
            }
        }
    }

    /**
     * Builds {"data":[{"app":package,"size":"123"},...],"start":startTime}, with sizes written as
     * strings.
     */
    private void recordUdpTotal() {
        JSONArray jsonArray = new JSONArray();
        Iterator<Map.Entry<String, Long>> iterator = trafficByApp.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Long> entry = iterator.next();
            try {
                JSONObject jsonObject = new JSONObject();
                // Uids are turned into package names only at upload time.
                jsonObject.put("app", OrderParamManager.getInstance().getPackageNameByUid(entry.getKey()));
                jsonObject.put("size", String.valueOf(entry.getValue()));

                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                DLog.e("JSONException ", e);
            }
        }

        String startTime = String.valueOf(OrderParamManager.getInstance().getStartTime());
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", jsonArray);
            jsonObject.put("start", startTime);
            TraceUtils.record(DataRecordType.Actions.FLOW_VPN_UDP_TOTAL, jsonObject.toString());
        } catch (JSONException e) {
            DLog.e("JSONException ", e);
        }
    }

    @Override
    public void stop() {
        super.stop();
        DLog.i("stop ::: ");
        if (trafficByApp.isEmpty()) {
            DLog.i("stop ::: udp cache is null ...");
        } else {
            recordUdpTotal();
        }
    }

    @Override
    protected void handleConnection(InputStream in, OutputStream out) throws IOException {
        byte[] bytes = new byte[FlowLibConstants.BUFFER_SIZE];
        if (in.read(bytes) != -1) {
            String request = new String(bytes, FlowLibConstants.ASCII);
            // The peer ends each message with a NUL; the text after it is the untouched rest of
            // the buffer.
            request = request.substring(0, request.indexOf('\0'));   //结束符为‘\0’
            DLog.i("ask : " + request);
            // The reply is written before parsing, so the peer gets it whatever recordTraffic then
            // does.
            String reply = "0|";
            DLog.i("rep : " + reply);
            out.write(reply.getBytes());
            recordTraffic(request);
        }
    }
}
