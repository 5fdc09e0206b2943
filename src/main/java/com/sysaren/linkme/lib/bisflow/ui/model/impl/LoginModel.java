/*
 * Builds and queues the login and verification-code requests. Each login variant fills in the
 * device id and attestation, generates a fresh nonce, stores it in lastNonce and puts it in the
 * parameter object as key. It then RSA-encrypts that object's JSON into param and hands the
 * request to TaskExecutor. LoginPresenter later reads the nonce through getNonce to decrypt the
 * reply. sendVerifyCode leaves lastNonce alone and instead signs the mobile number, device id,
 * timestamp and a separate nonce through ILibSecureContract.
 */
package com.sysaren.linkme.lib.bisflow.ui.model.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.sysaren.linkme.lib.bisflow.constant.FlowLibConstants;
import com.sysaren.linkme.lib.bisflow.manager.executor.TaskExecutor;
import com.sysaren.linkme.lib.bisflow.net.http.port.IRequestCallBack;
import com.sysaren.linkme.lib.bisflow.net.login.LoginRequest;
import com.sysaren.linkme.lib.bisflow.net.login.LoginResponse;
import com.sysaren.linkme.lib.bisflow.net.login.LoginSilentRequest;
import com.sysaren.linkme.lib.bisflow.net.login.LoginWithVerifyCodeRequest;
import com.sysaren.linkme.lib.bisflow.net.login.SendMsRequest;
import com.sysaren.linkme.lib.bisflow.net.login.SendMsResponse;
import com.sysaren.linkme.lib.bisflow.ui.model.ILoginModel;
import com.sysaren.linkme.lib.bisflow.utils.AppUtils;
import com.sysaren.linkme.lib.bisflow.utils.DLog;
import com.sysaren.linkme.lib.bisflow.utils.RSAUtils;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

public class LoginModel implements ILoginModel {

    /**
     * Holds only the most recent login nonce. Every login variant overwrites it before queuing, so
     * a reply must be decoded before another login starts on this model.
     */
    private String lastNonce = "";

    private Context context;

    public LoginModel(Context context) {
        this.context = context;
    }

    /**
     * Read by LoginPresenter when it decodes a login reply. It returns whatever the last login
     * call stored.
     */
    public String getNonce() {
        return lastNonce;
    }

    @Override
    public void doLogin(String mobile, IRequestCallBack<LoginResponse> requestCallBack) {
        LoginRequest loginRequest = new LoginRequest(requestCallBack);
        loginRequest.deviceId = AppUtils.getTDDeviceId(this.context);
        loginRequest.attest = AppUtils.getAttestValue(this.context);
        loginRequest.paramInfo = new LoginRequest.Param();
        loginRequest.paramInfo.mobile = mobile;
        // The chained assignment puts one nonce both in lastNonce and in the encrypted parameters,
        // so the value sent is the one getNonce later returns.
        loginRequest.paramInfo.key = lastNonce = RSAUtils.nonce(24);

        // paramInfo must be complete before this line, because only its JSON at this moment is
        // encrypted into param. Later changes to paramInfo are not sent.
        loginRequest.param = RSAUtils.encrypt(new Gson().toJson(loginRequest.paramInfo));
        DLog.d("doLogin : " + loginRequest.toString());
        TaskExecutor.getInstance().execute(loginRequest);
    }

    @Override
    public void doLoginWithVerifyCode(String phoneNumber, String verifyCode, IRequestCallBack<LoginResponse> requestCallBack) {
        LoginWithVerifyCodeRequest loginRequest = new LoginWithVerifyCodeRequest(requestCallBack);
        loginRequest.deviceId = AppUtils.getTDDeviceId(this.context);
        loginRequest.attest = AppUtils.getAttestValue(this.context);
        loginRequest.paramInfo = new LoginWithVerifyCodeRequest.VerifyCodeParam();
        // Same nonce handling as doLogin. All fields are set before the JSON is built, so their
        // order of assignment does not matter.
        loginRequest.paramInfo.key = lastNonce = RSAUtils.nonce(24);
        loginRequest.paramInfo.mobile = phoneNumber;
        loginRequest.paramInfo.verifyCode = verifyCode;

        loginRequest.param = RSAUtils.encrypt(new Gson().toJson(loginRequest.paramInfo));
        DLog.d("doLoginWithVerifyCode : " + loginRequest.toString());
        TaskExecutor.getInstance().execute(loginRequest);
    }

    @Override
    public void doLoginSilent(String tdDeviceId, IRequestCallBack<LoginResponse> requestCallBack) {
        LoginSilentRequest loginRequest = new LoginSilentRequest(requestCallBack);
        loginRequest.deviceId = AppUtils.getTDDeviceId(this.context);
        loginRequest.attest = AppUtils.getAttestValue(this.context);
        // Unlike the other variants, the silent request also carries the IMSI read from the
        // telephony properties.
        loginRequest.imsi = AppUtils.getTelPropWithName(context, AppUtils.TelephonyProperties.imsi);
        loginRequest.paramInfo = new LoginSilentRequest.SilentParam();
        loginRequest.paramInfo.key = lastNonce = RSAUtils.nonce(24);
        // The tdDeviceId argument goes into the mobile field of the encrypted parameters, while
        // deviceId is still read from AppUtils.
        loginRequest.paramInfo.mobile = tdDeviceId;
        loginRequest.param = RSAUtils.encrypt(new Gson().toJson(loginRequest.paramInfo));
        DLog.d("doLoginSilent : " + loginRequest.toString());
        TaskExecutor.getInstance().execute(loginRequest);
    }

    @Override
    public void sendVerifyCode(String mobile, IRequestCallBack<SendMsResponse> callBack) {
        SendMsRequest sendMsRequest = new SendMsRequest(callBack);
        sendMsRequest.deviceId = AppUtils.getTDDeviceId(this.context);
        sendMsRequest.deviceType = FlowLibConstants.DEVICE_TYPE;
        sendMsRequest.mobile = mobile;
        sendMsRequest.nonce = RSAUtils.nonce(8);
        sendMsRequest.timestamp = String.valueOf(System.currentTimeMillis());
        // The signature covers mobile, device id, timestamp and nonce, in that order. These fields
        // must not change after this line because the signature is computed from their current
        // values.
        sendMsRequest.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(ILibSecureContract.SingleKeyType.APP_NEW,
                new String[]{sendMsRequest.mobile, sendMsRequest.deviceId, sendMsRequest.timestamp, sendMsRequest.nonce});
        DLog.d("sendVerifyCode : " + sendMsRequest.toString());
        TaskExecutor.getInstance().execute(sendMsRequest);
    }
}
