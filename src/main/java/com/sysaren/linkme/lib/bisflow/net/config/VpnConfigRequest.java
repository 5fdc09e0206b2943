/*
 * Defines a POST request to the VPN-config URL with no request parameters of its own, so only the
 * common headers identify the caller. The reply is parsed into VpnConfigResponse.
 */
package com.sysaren.linkme.lib.bisflow.net.config;

import com.sysaren.linkme.lib.bisflow.config.AppUrlConfig;
import com.sysaren.linkme.lib.bisflow.net.http.CommonHeaderHttpRequest;
import com.sysaren.linkme.lib.bisflow.net.http.port.IRequestCallBack;
import com.sysaren.linkme.lib.bisflow.net.http.util.HttpType;

public class VpnConfigRequest extends CommonHeaderHttpRequest<VpnConfigResponse> {
    public VpnConfigRequest(IRequestCallBack callBack) {
        super(VpnConfigResponse.class, callBack);
    }

    @Override
    protected HttpType getRequestType() {
        return HttpType.POST;
    }

    @Override
    protected String getRequestUrl() {
        return AppUrlConfig.getVpnConfigUrl();
    }
}
