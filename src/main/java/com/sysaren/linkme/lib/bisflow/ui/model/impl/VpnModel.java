/*
 * Builds VPN-related requests and queues each one on TaskExecutor with the caller's callback. auth
 * and activate share a layout: the literal order number "null", a fresh nonce, the auth JSON for
 * the given type, a timestamp and the session id from KeepLoginManager, all signed in a fixed
 * order through ILibSecureContract. They differ in that activate sends the telephony network
 * operator while auth sends an empty one. The pass-list, state-query, bill-config and VPN-config
 * requests carry at most a session id or a device id. switchNode and getVpnStatus do nothing.
 */
package com.sysaren.linkme.lib.bisflow.ui.model.impl;

import android.content.Context;

import com.sysaren.linkme.lib.bisflow.manager.executor.TaskExecutor;
import com.sysaren.linkme.lib.bisflow.manager.user.KeepLoginManager;
import com.sysaren.linkme.lib.bisflow.net.config.AccountConfigRequest;
import com.sysaren.linkme.lib.bisflow.net.config.VpnConfigRequest;
import com.sysaren.linkme.lib.bisflow.net.config.VpnWhiteListRequest;
import com.sysaren.linkme.lib.bisflow.net.http.port.IRequestCallBack;
import com.sysaren.linkme.lib.bisflow.net.vpn.ActivateRequest;
import com.sysaren.linkme.lib.bisflow.net.vpn.AuthRequest;
import com.sysaren.linkme.lib.bisflow.net.vpn.QueryVpnStateRequest;
import com.sysaren.linkme.lib.bisflow.ui.model.IVpnModel;
import com.sysaren.linkme.lib.bisflow.utils.AppUtils;
import com.sysaren.linkme.lib.bisflow.utils.DLog;
import com.sysaren.linkme.lib.bisflow.utils.RSAUtils;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

public class VpnModel implements IVpnModel {

    private Context context;

    public VpnModel(Context context) {
        this.context = context;
    }

    /**
     * Empty body, so calling this method has no effect.
     */
    @Override
    public void switchNode() {

    }

    /**
     * Empty body, so calling this method has no effect.
     */
    @Override
    public void getVpnStatus() {

    }

    @Override
    public void auth(IRequestCallBack callBack, int type) {
        AuthRequest authRequest = new AuthRequest(callBack);
        authRequest.orderNo = "null";
        authRequest.nonce = RSAUtils.nonce(8);
        authRequest.authJson = AppUtils.getVpnAuthJson(type);
        authRequest.timestamp = String.valueOf(System.currentTimeMillis());
        // Read at call time, so a request carries whatever session id KeepLoginManager holds at
        // that moment.
        authRequest.jsessionId = KeepLoginManager.getInstance().getJsessionId();
        authRequest.networkOperator = "";
        // The signed fields, in order, are timestamp, nonce, jsessionId, orderNo, networkOperator
        // and authJson. Each must be set before this call because the signature is computed from
        // their values at this point.
        authRequest.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(ILibSecureContract.SingleKeyType.APP_NEW,
                new String[]{authRequest.timestamp, authRequest.nonce, authRequest.jsessionId, authRequest.orderNo,
                        authRequest.networkOperator, authRequest.authJson});
        DLog.i("new : " + authRequest.signature);
        TaskExecutor.getInstance().execute(authRequest);
    }

    @Override
    public void activate(IRequestCallBack callBack, int type) {
        ActivateRequest activateRequest = new ActivateRequest(callBack);
        activateRequest.orderNo = "null";
        activateRequest.nonce = RSAUtils.nonce(8);
        activateRequest.authJson = AppUtils.getVpnAuthJson(type);
        activateRequest.timestamp = String.valueOf(System.currentTimeMillis());
        activateRequest.jsessionId = KeepLoginManager.getInstance().getJsessionId();
        // This is the only difference from auth: the network operator comes from the telephony
        // properties and is included in the signed array.
        activateRequest.networkOperator = AppUtils.getTelPropWithName(context, AppUtils.TelephonyProperties.networkOperator);
        activateRequest.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(ILibSecureContract.SingleKeyType.APP_NEW,
                new String[]{activateRequest.timestamp, activateRequest.nonce, activateRequest.jsessionId, activateRequest.orderNo,
                        activateRequest.networkOperator, activateRequest.authJson});
        TaskExecutor.getInstance().execute(activateRequest);
    }

    @Override
    public void fetchVpnPassList(IRequestCallBack callBack) {
        VpnWhiteListRequest vpnPassListRequest = new VpnWhiteListRequest(callBack);
        vpnPassListRequest.appKey = "";
        // The session id is sent as appId and appKey is left empty.
        vpnPassListRequest.appId = KeepLoginManager.getInstance().getJsessionId();
        TaskExecutor.getInstance().execute(vpnPassListRequest);
    }

    @Override
    public void fetchBillConfig(IRequestCallBack callBack) {
        AccountConfigRequest accountConfigRequest = new AccountConfigRequest(callBack);
        // Bill config is keyed by the device id from AppUtils, not by the session id the other
        // requests use.
        accountConfigRequest.account = AppUtils.getDeviceId(context);
        TaskExecutor.getInstance().execute(accountConfigRequest);
    }

    @Override
    public void fetchVpnConfig(IRequestCallBack callBack) {
        VpnConfigRequest vpnConfigRequest = new VpnConfigRequest(callBack);
        // No fields are set, so the request goes out with only its callback.
        TaskExecutor.getInstance().execute(vpnConfigRequest);
    }

    @Override
    public void getVpnUseState(IRequestCallBack callBack) {
        QueryVpnStateRequest queryVpnStateRequest = new QueryVpnStateRequest(callBack);
        // The state query identifies the user by the current session id from KeepLoginManager.
        queryVpnStateRequest.userId = KeepLoginManager.getInstance().getJsessionId();
        TaskExecutor.getInstance().execute(queryVpnStateRequest);
    }
}
