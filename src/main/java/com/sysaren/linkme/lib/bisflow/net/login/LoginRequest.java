/*
 * A POST request to the login URL from AppUrlConfig, carrying five annotated String fields that
 * initRequestParams collects by reflection. paramInfo has no annotation, so it is not added to the
 * request parameters. The constructor passes LoginResponse.class and the callback up to
 * CommonHeaderHttpRequest.
 */
package com.sysaren.linkme.lib.bisflow.net.login;

import com.sysaren.linkme.lib.bisflow.annotation.RequestParameter;
import com.sysaren.linkme.lib.bisflow.config.AppUrlConfig;
import com.sysaren.linkme.lib.bisflow.net.http.CommonHeaderHttpRequest;
import com.sysaren.linkme.lib.bisflow.net.http.port.IRequestCallBack;
import com.sysaren.linkme.lib.bisflow.net.http.util.HttpType;

import java.io.Serializable;

public class LoginRequest extends CommonHeaderHttpRequest {
    /**
     * No name is given, so each key is the annotation's default name, or the field name such as
     * "deviceId" when that default is empty.
     */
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

    public Param paramInfo;

    public static class Param implements Serializable {
        private static final long serialVersionUID = -3025419808974398665L;
        public String mobile;
        public String key;
    }

    public LoginRequest(IRequestCallBack iRequestCallBack) {
        super(LoginResponse.class, iRequestCallBack);
    }

    @Override
    protected HttpType getRequestType() {
        return HttpType.POST;
    }

    @Override
    protected String getRequestUrl() {
        return AppUrlConfig.getLoginUrl();
    }

    /**
     * paramInfo prints through Object's default toString, or as null, because Param does not
     * override toString.
     */
    @Override
    public String toString() {
        return "LoginRequest{" +
                "param='" + param + '\'' +
                ", deviceID='" + deviceId + '\'' +
                ", attest='" + attest + '\'' +
                ", pushID='" + pushId + '\'' +
                ", pushType='" + pushType + '\'' +
                ", p=" + paramInfo +
                '}';
    }
}
