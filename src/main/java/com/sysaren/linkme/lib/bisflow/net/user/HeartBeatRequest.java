/*
 * Sends a heartbeat as a POST to AppUrlConfig.getHeartBeatUrl(). The constructor hands
 * HeartBeatResponse.class and the caller's callback to CommonHeaderHttpRequest, and the two
 * overrides supply the method and the URL.
 */
package com.sysaren.linkme.lib.bisflow.net.user;

import com.sysaren.linkme.lib.bisflow.annotation.RequestParameter;
import com.sysaren.linkme.lib.bisflow.config.AppUrlConfig;
import com.sysaren.linkme.lib.bisflow.net.http.CommonHeaderHttpRequest;
import com.sysaren.linkme.lib.bisflow.net.http.port.IRequestCallBack;
import com.sysaren.linkme.lib.bisflow.net.http.util.HttpType;

public class HeartBeatRequest extends CommonHeaderHttpRequest<HeartBeatResponse> {

    @RequestParameter public String userId;
    @RequestParameter public String token;

    public HeartBeatRequest(IRequestCallBack listener) {
        super(HeartBeatResponse.class, listener);
    }

    @Override
    protected HttpType getRequestType() {
        return HttpType.POST;
    }

    @Override
    protected String getRequestUrl() {
        return AppUrlConfig.getHeartBeatUrl();
    }
}
