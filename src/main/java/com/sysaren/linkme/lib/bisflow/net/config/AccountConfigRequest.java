/*
 * Builds a POST request that sends one account parameter to the account-config URL. The reply is
 * parsed into BillConfigResponse, whose data field holds the answer as a raw string.
 */
package com.sysaren.linkme.lib.bisflow.net.config;

import com.sysaren.linkme.lib.bisflow.annotation.RequestParameter;
import com.sysaren.linkme.lib.bisflow.config.AppUrlConfig;
import com.sysaren.linkme.lib.bisflow.net.http.CommonHeaderHttpRequest;
import com.sysaren.linkme.lib.bisflow.net.http.port.IRequestCallBack;
import com.sysaren.linkme.lib.bisflow.net.http.util.HttpType;

public class AccountConfigRequest extends CommonHeaderHttpRequest<BillConfigResponse> {

    /**
     * Starts as an empty string rather than null.
     */
    @RequestParameter
    public String account = "";

    public AccountConfigRequest(IRequestCallBack callBack) {
        super(BillConfigResponse.class, callBack);
    }

    @Override
    protected HttpType getRequestType() {
        return HttpType.POST;
    }

    @Override
    protected String getRequestUrl() {
        return AppUrlConfig.getAccountConfigUrl();
    }
}
