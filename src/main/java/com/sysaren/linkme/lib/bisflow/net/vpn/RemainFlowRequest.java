/*
 * POSTs a remaining-flow query with vpnType, jsessionid and deviceType. Unlike the other requests
 * here, it takes its URL from PAWifiConfig.getFlowStateUrl() rather than AppUrlConfig.
 */
package com.sysaren.linkme.lib.bisflow.net.vpn;

import android.support.annotation.Keep;

import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.lib.bisflow.annotation.RequestParameter;
import com.sysaren.linkme.lib.bisflow.net.http.CommonHeaderHttpRequest;
import com.sysaren.linkme.lib.bisflow.net.http.port.IRequestCallBack;
import com.sysaren.linkme.lib.bisflow.net.http.util.HttpType;

/**
 * 查询用户组试用、获赠流量情况
 */
@Keep
public class RemainFlowRequest extends CommonHeaderHttpRequest<RemainFlowResponse> {

    @RequestParameter public String vpnType;
    @RequestParameter public String jsessionid;
    @RequestParameter() public String deviceType;

    /**
     * The callback is typed with RemainFlowResponse, unlike the raw IRequestCallBack that the
     * other requests in this package take.
     */
    public RemainFlowRequest(IRequestCallBack<RemainFlowResponse> IRequestCallBack) {
        super(RemainFlowResponse.class, IRequestCallBack);
    }

    @Override
    protected HttpType getRequestType() {
        return HttpType.POST;
    }

    @Override
    protected String getRequestUrl() {
        return PAWifiConfig.getFlowStateUrl();
    }

    @Override
    public String toString() {
        // vpnType is left out, so two requests that differ only in VPN type print the same text.
        return "RemainFlowRequest{" +
                "jsessionid='" + jsessionid + '\'' +
                ", deviceType='" + deviceType + '\'' +
                '}';
    }
}
