/*
 * Same shape as LoginRequest, but it posts to the silent login URL, is typed to LoginResponse, and
 * adds imsi to the annotated String fields that initRequestParams gathers. paramInfo carries no
 * annotation, so it stays out of the reflected parameters.
 */
package com.sysaren.linkme.lib.bisflow.net.login;

import com.sysaren.linkme.lib.bisflow.annotation.RequestParameter;
import com.sysaren.linkme.lib.bisflow.config.AppUrlConfig;
import com.sysaren.linkme.lib.bisflow.net.http.CommonHeaderHttpRequest;
import com.sysaren.linkme.lib.bisflow.net.http.port.IRequestCallBack;
import com.sysaren.linkme.lib.bisflow.net.http.util.HttpType;

public class LoginSilentRequest extends CommonHeaderHttpRequest<LoginResponse> {
    @RequestParameter
    public String param;
    @RequestParameter
    public String deviceId;
    @RequestParameter
    public String attest;
    @RequestParameter
    public String pushId;
    @RequestParameter
    public String pushType;
    @RequestParameter
    public String imsi;

    /**
     * Used only in toString here, where it prints with Object's default toString or as null.
     */
    public SilentParam paramInfo;

    public static class SilentParam {
        public String mobile;
        public String key;
    }

    public LoginSilentRequest(IRequestCallBack iRequestCallBack) {
        super(LoginResponse.class, iRequestCallBack);
    }

    @Override
    protected HttpType getRequestType() {
        return HttpType.POST;
    }

    @Override
    protected String getRequestUrl() {
        return AppUrlConfig.getLoginSilentUrl();
    }

    @Override
    public String toString() {
        return "LoginSilentRequest{" +
                "param='" + param + '\'' +
                ", deviceID='" + deviceId + '\'' +
                ", attest='" + attest + '\'' +
                ", pushID='" + pushId + '\'' +
                ", pushType='" + pushType + '\'' +
                ", imsi='" + imsi + '\'' +
                ", p=" + paramInfo +
                '}';
    }
}
