/*
 * Answers uid lookups on a local socket: each connection sends a NUL-terminated uid, and the reply
 * says whether that app is allowed under the per-app VPN package or the global one, along with the
 * matching auth data. OrderParamManager decides membership and maps uids to package names,
 * VpnServiceManager supplies the auth data, and buildReply formats a successful answer. Apps that
 * match neither package are gathered in a set for the task's life, and stop records that set once
 * through TraceUtils if it is not empty.
 */
package com.sysaren.linkme.lib.bisflow.service.monitor;

import android.content.Context;

import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.lib.bisflow.bean.VpnAuthData;
import com.sysaren.linkme.lib.bisflow.config.AppUrlConfig;
import com.sysaren.linkme.lib.bisflow.constant.FlowLibConstants;
import com.sysaren.linkme.lib.bisflow.manager.vpn.OrderParamManager;
import com.sysaren.linkme.lib.bisflow.manager.vpn.VpnServiceManager;
import com.sysaren.linkme.lib.bisflow.service.LocalSocketServer;
import com.sysaren.linkme.lib.bisflow.utils.DLog;
import com.sysaren.linkme.lib.bisflow.utils.TraceUtils;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * app信息查询接口
 * 根据uid查询满足权限的app
 */
public class OrderMonitorTcpTask extends LocalSocketServer {

    /**
     * Package keys checked in this order; when a uid is allowed under both, the apps key wins.
     */
    private String vpnPackageApps, vpnPackageGlobal;
    /**
     * Package names of uids that matched neither key; only read back in stop.
     */
    private Set<String> unsupportedApps;

    /**
     * The socket path lives under the app's data dir, so the peer process must connect to the same
     * path; setName renames the thread that builds the task.
     */
    public OrderMonitorTcpTask(Context context) {
        this.context = context;
        this.tag = "OrderMonitorTcpTask ";// 设置prefix
        Thread.currentThread().setName(tag);
        this.socketPath = context.getApplicationInfo().dataDir + "/vpn/info_path";
        vpnPackageApps = AppUrlConfig.getVpnPackageForApps();
        vpnPackageGlobal = AppUrlConfig.getVpnPackageForGlobal();

        unsupportedApps = new HashSet<>();
    }

    /**
     * 拼接回复：1|ip|port|包名|token|订单号|协议类型
     */
    private String buildReply(VpnAuthData authData, String pcName) {
        // The leading "1" marks success, and fields are joined with "|", the same separator the
        // failure reply "0|||||" uses, so the peer can split both the same way.
        StringBuilder reply = new StringBuilder();
        reply.append("1");
        reply.append("|");
        reply.append(authData.getIp());
        reply.append("|");
        reply.append(authData.getPort());
        reply.append("|");
        reply.append(pcName);
        reply.append("|");
        reply.append(authData.getToken());
        reply.append("|");
        reply.append(authData.getCpOrderNo());
        reply.append("|");
        reply.append(authData.getProtocolType());
        return reply.toString();
    }


    @Override
    public void stop() {
        super.stop();
        // Runs after super.stop() and records the order start time with the set's toString, e.g.
        // "[com.a, com.b]".
        if (!unsupportedApps.isEmpty()) {
            String startTime = String.valueOf(OrderParamManager.getInstance().getStartTime());
            TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_VPN_OTHER_APP, "startTime", startTime, "apps", unsupportedApps.toString());
        }
    }


    @Override
    protected void handleConnection(InputStream in, OutputStream out) throws IOException {
        String reply;
        byte[] bytes = new byte[FlowLibConstants.BUFFER_SIZE];
        // Only one read per connection; if the stream ends at once, the failure reply is sent.
        if (in.read(bytes) != -1) {
            // Bytes the read leaves untouched stay zero, so a message shorter than the buffer
            // always has a NUL after it for indexOf to find.
            String request = new String(bytes, FlowLibConstants.ASCII);
            String uid = request.substring(0, request.indexOf('\0'));

            // Both checks run for every request, though the global result is used only when the
            // apps check fails.
            boolean supportApps = OrderParamManager.getInstance().isUidAllowed(vpnPackageApps,uid);
            boolean supportGlobal = OrderParamManager.getInstance().isUidAllowed(vpnPackageGlobal,uid);

            String pcName = OrderParamManager.getInstance().getPackageNameByUid(uid);

            VpnAuthData authData = null;

            if (supportApps) {
                DLog.i("support with apps " + uid + "\t" + pcName);
                authData = VpnServiceManager.getInstance().getAuthData(vpnPackageApps);
            } else if (supportGlobal) {
                DLog.i("support with global " + uid + "\t" + pcName);
                authData = VpnServiceManager.getInstance().getAuthData(vpnPackageGlobal);
            } else {
                DLog.i("UnSupport app  " + pcName);
                // Empty package names are not kept, so an unmapped uid adds nothing to the report.
                if (!unsupportedApps.contains(pcName) && !StringUtil.isEmpty(pcName)) {
                    unsupportedApps.add(pcName);
                }
            }

            DLog.i("ask : " + uid + "\t" + pcName);

            if (authData != null) {
                // For the SOCKS protocol the reply carries the auth data's package name in place
                // of the requesting app's.
                String fixPcName = pcName;
                if (authData.getProtocolType().equals(FlowLibConstants.PROTOCOL_TYPE_SOCKS)) {
                    fixPcName = authData.getPackageName();
                }
                reply = buildReply(authData, fixPcName);

            } else {
                // Same failure reply as for an empty stream, so the peer sees no difference
                // between an unknown app and no request.
                reply = "0|||||";
            }
        } else {
            reply = "0|||||";
        }
        DLog.i("rep : " + reply);

        out.write(reply.getBytes());
    }
}
