/*
 * Defines a POST request to the VPN white-list URL that carries appKey and appId parameters. The
 * reply is parsed into VpnPassListResponse.
 */
package com.sysaren.linkme.lib.bisflow.net.config;

import com.sysaren.linkme.lib.bisflow.annotation.RequestParameter;
import com.sysaren.linkme.lib.bisflow.config.AppUrlConfig;
import com.sysaren.linkme.lib.bisflow.net.http.CommonHeaderHttpRequest;
import com.sysaren.linkme.lib.bisflow.net.http.port.IRequestCallBack;
import com.sysaren.linkme.lib.bisflow.net.http.util.HttpType;

public class VpnWhiteListRequest extends CommonHeaderHttpRequest<VpnPassListResponse> {

    /**
     * Unlike the fields of the other requests here, these two start null and stay null unless they
     * are assigned before the request runs.
     */
    @RequestParameter
    public String appKey;
    @RequestParameter
    public String appId;

    public VpnWhiteListRequest(IRequestCallBack callBack) {
        super(VpnPassListResponse.class, callBack);
    }

    @Override
    protected HttpType getRequestType() {
        return HttpType.POST;
    }

    @Override
    protected String getRequestUrl() {
        return AppUrlConfig.getVpnWhiteListUrl();
    }
}
