/*
 * A POST to the send-message URL that expects a SendMsResponse; six annotated String fields, from
 * mobile through signature, are collected by initRequestParams when exec runs. Any field left null
 * is dropped by the null check in addQuery or addField, so the caller sets them before exec.
 */
package com.sysaren.linkme.lib.bisflow.net.login;

import com.sysaren.linkme.lib.bisflow.annotation.RequestParameter;
import com.sysaren.linkme.lib.bisflow.config.AppUrlConfig;
import com.sysaren.linkme.lib.bisflow.net.http.CommonHeaderHttpRequest;
import com.sysaren.linkme.lib.bisflow.net.http.port.IRequestCallBack;
import com.sysaren.linkme.lib.bisflow.net.http.util.HttpType;

public class SendMsRequest extends CommonHeaderHttpRequest<SendMsResponse> {
    /**
     * These values are read only inside exec, so a change made later takes effect on the next
     * exec.
     */
    @RequestParameter
    public String mobile;
    @RequestParameter
    public String deviceId;
    @RequestParameter
    public String deviceType;
    @RequestParameter
    public String timestamp;
    @RequestParameter
    public String nonce;
    @RequestParameter
    public String signature;

    public SendMsRequest(IRequestCallBack iRequestCallBack) {
        super(SendMsResponse.class, iRequestCallBack);
    }

    @Override
    protected HttpType getRequestType() {
        return HttpType.POST;
    }

    @Override
    protected String getRequestUrl() {
        return AppUrlConfig.getSendMsgUrl();
    }

    @Override
    public String toString() {
        return "SendMsRequest{" +
                "mobile='" + mobile + '\'' +
                ", deviceID='" + deviceId + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", nonce='" + nonce + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }
}
