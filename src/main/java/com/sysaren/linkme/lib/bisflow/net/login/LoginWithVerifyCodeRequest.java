/*
 * A POST to the verify-code login URL; its five annotated String fields, including mobile and
 * verifyCode, are sent as reflected parameters. paramInfo is unannotated and is not sent, and with
 * no toString override here, logging uses the inherited one.
 */
package com.sysaren.linkme.lib.bisflow.net.login;

import com.sysaren.linkme.lib.bisflow.annotation.RequestParameter;
import com.sysaren.linkme.lib.bisflow.config.AppUrlConfig;
import com.sysaren.linkme.lib.bisflow.net.http.CommonHeaderHttpRequest;
import com.sysaren.linkme.lib.bisflow.net.http.port.IRequestCallBack;
import com.sysaren.linkme.lib.bisflow.net.http.util.HttpType;

public class LoginWithVerifyCodeRequest extends CommonHeaderHttpRequest<LoginResponse> {
    @RequestParameter
    public String verifyCode;
    @RequestParameter
    public String mobile;
    @RequestParameter
    public String deviceId;
    @RequestParameter
    public String param;
    @RequestParameter
    public String attest;

    public VerifyCodeParam paramInfo;

    public static class VerifyCodeParam {
        public String mobile;
        public String verifyCode;
        public String key;
    }

    public LoginWithVerifyCodeRequest(IRequestCallBack iRequestCallBack) {
        super(LoginResponse.class, iRequestCallBack);
    }

    @Override
    protected HttpType getRequestType() {
        return HttpType.POST;
    }

    @Override
    protected String getRequestUrl() {
        return AppUrlConfig.getLoginWithVerifyCodeUrl();
    }
}
