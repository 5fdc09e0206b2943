package com.sysaren.linkme.lib.bisflow.constant;

/**
 * VPN关闭状态
 */
public class VpnStopState {

    /**
     * VPN 连接断开错误码定义
     * *TOKEN_NOT_EXISTS 鉴权token不存在，需登录提醒使用运营商流量
     */
    public static final int TOKEN_NOT_EXISTS = 1001;

    /**
     * *TOKEN_INVALIDATE 鉴权token无效，需登录提醒使用运营商流量
     */
    public static final int TOKEN_INVALIDATE = 1002;

    /**
     * *TRAFFIC_EXCEED 流量已用完，提醒使用运营商流量
     */
    public static final int TRAFFIC_EXCEED = 1003;

    /**
     * *TOKEN_EXPIRED 鉴权token过期，需登录提醒使用运营商流量
     */
    public static final int TOKEN_EXPIRED = 1004;

    /**
     * *NODE_ERROR 节点异常，提醒使用运营商流量
     */
    public static final int NODE_ERROR = 1005;

    /**
     * * NETWORK_IS_3G_WAP 3G/4G网络，且APN为WAP接入点
     */
    public static final int NETWORK_IS_3G_WAP = 1006;
}
