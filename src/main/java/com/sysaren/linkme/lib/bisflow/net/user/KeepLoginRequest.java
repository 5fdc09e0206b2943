/*
 * Builds a POST keep-login call with its URL from AppUrlConfig; KeepLoginResponse.class and the
 * callback go to CommonHeaderHttpRequest in the constructor.
 */
package com.sysaren.linkme.lib.bisflow.net.user;

import com.sysaren.linkme.lib.bisflow.annotation.RequestParameter;
import com.sysaren.linkme.lib.bisflow.config.AppUrlConfig;
import com.sysaren.linkme.lib.bisflow.net.http.CommonHeaderHttpRequest;
import com.sysaren.linkme.lib.bisflow.net.http.port.IRequestCallBack;
import com.sysaren.linkme.lib.bisflow.net.http.util.HttpType;

public class KeepLoginRequest extends CommonHeaderHttpRequest<KeepLoginResponse> {

    /**
     * Plain holder with the same three names as the annotated fields below, but with no
     * annotations of its own.
     */
    public static class KeepLoginParams {
        public String userId;
        public String token;
        public String phoneNumber;
    }

    @RequestParameter public String userId;
    @RequestParameter public String token;
    @RequestParameter public String phoneNumber;

    public KeepLoginParams params;

    public KeepLoginRequest(IRequestCallBack listener) {
        super(KeepLoginResponse.class, listener);
    }

    @Override
    protected HttpType getRequestType() {
        return HttpType.POST;
    }

    @Override
    protected String getRequestUrl() {
        return AppUrlConfig.getKeepLoginUrl();
    }
}
