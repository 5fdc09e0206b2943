/*
 * Posts the VPN authentication call to AppUrlConfig.getVpnAuthUrl() with thirteen caller-filled
 * string parameters. AuthResponse serves both as the generic result type and as the class token
 * given to CommonHeaderHttpRequest.
 */
package com.sysaren.linkme.lib.bisflow.net.vpn;

import com.sysaren.linkme.lib.bisflow.annotation.RequestParameter;
import com.sysaren.linkme.lib.bisflow.config.AppUrlConfig;
import com.sysaren.linkme.lib.bisflow.net.http.CommonHeaderHttpRequest;
import com.sysaren.linkme.lib.bisflow.net.http.port.IRequestCallBack;
import com.sysaren.linkme.lib.bisflow.net.http.util.HttpType;

/**
 * 取得Vpn鉴权信息的http请求
 */

public class AuthRequest extends CommonHeaderHttpRequest<AuthResponse> {

    /**
     * Same parameters as ActivateRequest; only the URL differs. Any parameter left unset
     * stays null.
     */
    @RequestParameter public String userId;
    @RequestParameter public String token;
    @RequestParameter public String packageName;
    @RequestParameter public String productId;
    @RequestParameter public String channel;
    @RequestParameter public String orderNo;
    @RequestParameter public String deviceId;
    @RequestParameter public String nonce;
    @RequestParameter public String authJson;
    /**
     * timestamp and nonce are strings here, so the caller must convert any number before assigning
     * it.
     */
    @RequestParameter public String timestamp;
    @RequestParameter public String jsessionId;
    @RequestParameter public String networkOperator;
    @RequestParameter public String signature;

    /**
     * The listener is passed on unchanged, and this class keeps no reference to it of its own.
     */
    public AuthRequest(IRequestCallBack listener) {
        super(AuthResponse.class, listener);
    }

    @Override
    protected HttpType getRequestType() {
        return HttpType.POST;
    }

    @Override
    protected String getRequestUrl() {
        return AppUrlConfig.getVpnAuthUrl();
    }
}
