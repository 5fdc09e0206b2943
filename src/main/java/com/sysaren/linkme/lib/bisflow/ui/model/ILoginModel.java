/*
 * Contract for the login-related requests. Each method takes a callback instead of returning a
 * result, and doLoginSilent takes a device id where the others take a phone number.
 */
package com.sysaren.linkme.lib.bisflow.ui.model;

import com.sysaren.linkme.lib.bisflow.net.http.port.IRequestCallBack;
import com.sysaren.linkme.lib.bisflow.net.login.LoginResponse;
import com.sysaren.linkme.lib.bisflow.net.login.SendMsResponse;

public interface ILoginModel {

    void sendVerifyCode(String phoneNum, IRequestCallBack<SendMsResponse> callBack);

    void doLogin(String mobile, IRequestCallBack<LoginResponse> requestCallBack);

    void doLoginWithVerifyCode(String phoneNum, String verifyCode, IRequestCallBack<LoginResponse> requestCallBack);

    void doLoginSilent(String tdDeviceId, IRequestCallBack<LoginResponse> requestCallBack);
}
