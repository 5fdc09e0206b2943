package com.sysaren.linkme.lib.bisflow.port;

import android.content.Context;

/**
 * SDK entry point. Its doc requires init to run in Application.onCreate and
 * DaemonApplication.onCreate, which is before any login, sendVerifyCode, startVpn or stopVpn call
 * in that process.
 */
public interface IPaDataFlowApi {

    /**
     * 初始化SDK数据
     * 注意：须在Application的onCreate,DaemonApplication的onCreate中调用
     *
     * @param context          SDK使用的context
     * @param debugModel       debug模式,打印调试日志
     * @param showNotification 是否需要VPN进程常驻通知
     * @param productNumber    产品编号
     * @param versionCode      产品版本号
     * @param env              环境配置 test(测试), pre(预发布), produce(生产)
     */
    int init(Context context, boolean debugModel, boolean showNotification, String productNumber, String versionCode, String env, String appId);

    /**
     * 使用渠道方token登录
     *
     * @param clientToken   渠道方token
     * @param loginCallBack VPN登录回调
     */
    void login(String clientToken, ILoginCallBack loginCallBack);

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
     * 向用户发送验证码
     *
     * @param phone       手机号码
     */
    void sendVerifyCode(String phone, ILoginCallBack callBack);

    /**
     * 启动VPN服务
     */
    void startVpn();

    /**
     * 停止VPN服务
     */
    void stopVpn();

}
