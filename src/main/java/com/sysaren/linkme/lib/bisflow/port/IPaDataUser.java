package com.sysaren.linkme.lib.bisflow.port;

/**
 * User authentication in three forms: user token, phone plus verification code, or silent login by
 * phone alone. Every result arrives through ILoginCallBack.
 */
public interface IPaDataUser {
    /**
     * 无密码登录认证接口<br/>
     * 对应登录界面手机号码和验证码
     *
     * @param userToken     用户Token
     * @param loginCallBack VPN登录回调
     */
    void login(String userToken, ILoginCallBack loginCallBack);

    /**
     * 首次登录认证接口<br/>
     * 对应登录界面手机号码和验证码
     *
     * @param phone         手机号码
     * @param code          验证码
     * @param loginCallBack VPN登录回调
     */
    void login(String phone, String code, ILoginCallBack loginCallBack);

    /**
     * 首次登录认证接口<br/> 静默登录
     *
     * @param phone         手机号码
     * @param loginCallBack VPN登录回调
     */
    void loginSilent(String phone, ILoginCallBack loginCallBack);

    /**
     * 向用户发送验证码
     *
     * @param phone 手机号码
     */
    void sendVerifyCode(String phone, ILoginCallBack callBack);

}
