/*
 * POSTs a VPN usage-state query to AppUrlConfig.getVpnUsedStateUrl(), carrying userId and a
 * platform value, and types the reply as QueryVpnStateResponse.
 */
package com.sysaren.linkme.lib.bisflow.net.vpn;

import com.sysaren.linkme.lib.bisflow.annotation.RequestParameter;
import com.sysaren.linkme.lib.bisflow.config.AppUrlConfig;
import com.sysaren.linkme.lib.bisflow.net.http.CommonHeaderHttpRequest;
import com.sysaren.linkme.lib.bisflow.net.http.port.IRequestCallBack;
import com.sysaren.linkme.lib.bisflow.net.http.util.HttpType;

/**
 * 查询VPN使用状态
 */

public class QueryVpnStateRequest extends CommonHeaderHttpRequest<QueryVpnStateResponse> {

    @RequestParameter public String userId;
    /**
     * Pre-set to "android", so callers need to set only userId unless they overwrite this value.
     */
    @RequestParameter public String platform = "android";

    public QueryVpnStateRequest(IRequestCallBack IRequestCallBack) {
        super(QueryVpnStateResponse.class, IRequestCallBack);
    }

    @Override
    protected HttpType getRequestType() {
        return HttpType.POST;
    }

    @Override
    protected String getRequestUrl() {
        return AppUrlConfig.getVpnUsedStateUrl();
    }
}
