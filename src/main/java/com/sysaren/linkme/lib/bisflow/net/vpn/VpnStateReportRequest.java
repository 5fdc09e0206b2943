/*
 * POSTs a VPN state report to AppUrlConfig.getVpnUseUpUrl() carrying uid, packageName and status,
 * with VpnStateReportResponse as the reply type.
 */
package com.sysaren.linkme.lib.bisflow.net.vpn;

import android.support.annotation.Keep;

import com.sysaren.linkme.lib.bisflow.annotation.RequestParameter;
import com.sysaren.linkme.lib.bisflow.config.AppUrlConfig;
import com.sysaren.linkme.lib.bisflow.net.http.CommonHeaderHttpRequest;
import com.sysaren.linkme.lib.bisflow.net.http.port.IRequestCallBack;
import com.sysaren.linkme.lib.bisflow.net.http.util.HttpType;

@Keep
public class VpnStateReportRequest extends CommonHeaderHttpRequest<VpnStateReportResponse> {

    /**
     * Here the user id is named uid, not userId as in the other VPN requests.
     */
    @RequestParameter public String uid;
    @RequestParameter public String packageName;
    /**
     * Starts as "0", so a report built without touching status keeps that value.
     */
    @RequestParameter public String status = "0";

    public VpnStateReportRequest(IRequestCallBack IRequestCallBack) {
        super(VpnStateReportResponse.class, IRequestCallBack);
    }

    @Override
    protected HttpType getRequestType() {
        return HttpType.POST;
    }

    @Override
    protected String getRequestUrl() {
        return AppUrlConfig.getVpnUseUpUrl();
    }
}
