/*
 * Fires all six VpnModel requests at once and collects every parsed reply through one shared
 * callback. It then checks fields of each reply type. find() picks a reply by class because
 * replies arrive in whatever order the requests complete, not the order they were sent.
 */
package com.sysaren.linkme.lib.bisflow.ui.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysaren.linkme.lib.bisflow.HostTestBase;
import com.sysaren.linkme.lib.bisflow.config.AppUrlConfig;
import com.sysaren.linkme.lib.bisflow.net.config.BillConfigResponse;
import com.sysaren.linkme.lib.bisflow.net.config.VpnPassListResponse;
import com.sysaren.linkme.lib.bisflow.net.http.base.BaseResponse;
import com.sysaren.linkme.lib.bisflow.net.http.port.IRequestCallBack;
import com.sysaren.linkme.lib.bisflow.net.vpn.ActivateResponse;
import com.sysaren.linkme.lib.bisflow.net.vpn.AuthResponse;
import com.sysaren.linkme.lib.bisflow.net.vpn.QueryVpnStateResponse;
import com.sysaren.linkme.lib.bisflow.ui.model.impl.VpnModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class VpnModelTest extends HostTestBase {

    private final List<BaseResponse> replies = new ArrayList<>();
    private final IRequestCallBack<BaseResponse> collect = (status, response) -> replies.add(response);

    @Test
    public void requestsReachTheServerAndRepliesComeBackParsed() throws Exception {
        VpnModel model = new VpnModel(app);
        model.auth(collect, 1);
        model.activate(collect, 2);
        model.fetchVpnConfig(collect);
        model.fetchVpnPassList(collect);
        model.fetchBillConfig(collect);
        model.getVpnUseState(collect);
        // All six replies must arrive before any is inspected, or find could miss one.
        waitFor(() -> replies.size() == 6);

        AuthResponse auth = find(AuthResponse.class);
        assertEquals(2, auth.data.json.size());
        // The entries follow the order of the packages sent: the per-app package first, then the
        // global one.
        assertEquals(AppUrlConfig.getVpnPackageForApps(), auth.data.json.get(0).packageName);
        assertEquals(AppUrlConfig.getVpnPackageForGlobal(), auth.data.json.get(1).packageName);
        assertEquals("socks5", auth.data.json.get(0).protocolType);
        // The node port equals the test server's own port, since that server also serves as the
        // VPN node.
        assertEquals(String.valueOf(server.getPort()), auth.data.json.get(0).port);
        assertTrue(find(ActivateResponse.class).data.contains(AppUrlConfig.getVpnPackageForApps()));
        // The config reply is checked through its string form. The expected threshold is 100 ×
        // 1024 = 102400.
        assertTrue(replies.toString().contains("udpRemindThreshold='102400'"));
        assertEquals(2, find(VpnPassListResponse.class).data.appInfoList.size());
        assertTrue(find(BillConfigResponse.class).data.contains("account"));
        // Flow figures arrive as strings with four decimals; 1024.0000 is the total in MB.
        assertEquals("1024.0000", find(QueryVpnStateResponse.class).data.dataList.get(0).totalFlow);
    }

    /**
     * This returns the first reply of the given class. If none is found it throws AssertionError,
     * so the test fails with the missing type's name.
     */
    private <T> T find(Class<T> type) {
        for (BaseResponse reply : replies) {
            if (type.isInstance(reply)) {
                return type.cast(reply);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
