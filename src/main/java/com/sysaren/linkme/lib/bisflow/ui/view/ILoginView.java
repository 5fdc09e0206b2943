package com.sysaren.linkme.lib.bisflow.ui.view;

/**
 * 登录View
 */

public interface ILoginView {
    /**
     * 成功
     */
    void loginSuccess();

    /***
     * 失败
     */
    void loginFail(int code, String message);

    /***
     * 发送验证码成功
     */
    void onSendVerifyCodeSuccess();

    /***
     * 发送验证码失败
     */
    void onSendVerifyFail(int code, String message);
}
