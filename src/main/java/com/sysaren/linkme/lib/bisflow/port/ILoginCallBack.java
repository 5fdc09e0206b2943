package com.sysaren.linkme.lib.bisflow.port;

/**
 * Receives the outcome of a login or verification-code request made through IPaDataFlowApi or
 * IPaDataUser.
 */
public interface ILoginCallBack {
    /**
     * 登录成功调用
     */
    void onLoginSuccess();

    /**
     * 登录失败回调
     *
     * @param errorCode   错误码
     * @param errorReason 错误描述
     */
    void onLoginFail(int errorCode, String errorReason);
}
