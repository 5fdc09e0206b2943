/*
 * Callback contract for the VPN flow. Each step (session activation, authentication, config fetch,
 * node switch) reports success, or failure with a code and message. Open, close and state-change
 * events arrive separately.
 */
package com.sysaren.linkme.lib.bisflow.ui.view;

import com.sysaren.linkme.lib.bisflow.net.config.VpnConfigResponse;
import com.sysaren.linkme.lib.bisflow.net.vpn.AuthResponse;
import com.sysaren.linkme.lib.bisflow.net.vpn.QueryVpnStateResponse;

public interface IVpnView {

    /***
     * 会话开启成功
     */
    void onVpnActivateSuccess();

    /***
     * 会话开启失败
     */
    void onVpnActivateFail(int code, String message);

    void onVpnAuthSuccess(AuthResponse authResponse);

    void onVpnAuthFail(int code, String message);

    void onVpnConfigFetchSuccess(VpnConfigResponse response);

    void onVpnConfigFetchFail(int code, String message);

    void onVpnSwitchNodeSuccess();

    void onVpnSwitchNodeFail(int code, String message);

    /**
     * Receives only the Data part of the query response, not the whole response.
     */
    void onVpnQuerySuccess(QueryVpnStateResponse.Data result);

    void onVpnOpen();

    void onVpnClose();

    void onVpnStateChange(int state, String message);
}
