/*
 * User-facing prompt texts for token problems, flow used up or expired, APN and network type
 * errors, WiFi or mobile data changes, SIM changes and VPN start or creation failures. Most are
 * complete sentences used as they stand. The few containing %s or %1$s are format templates that
 * need one argument filled in, for example with String.format.
 */
package com.sysaren.linkme.lib.bisflow.constant;

/**
 * 异常提示信息
 */
@SuppressWarnings("all")
public class ProxyErrorMsg {

    public static final String MSG_TOKEN_INVALIDATE = "发现您的手机号在其它设备登录使用,请确认是否是您自己的操作";
    public static final String MSG_GLOBAL_FLOW_OVER = "您的手机流量用完啦,只有指定APP可以使用平安流量,其他APP会消耗您的运营商流量,请注意使用哦";
    public static final String MSG_TOKEN_ERROR = "您的平安流量暂时无法使用,可以把问题反馈给我们,我们会尽快帮您解决";
    public static final String MSG_APN_TYPE_ERROR = "您的手机网络接入点（APN）已修改为WAP类型,无法使用平安流量,如需使用平安流量,请将网络接入点（APN）修改为NET类型后重试。";
    public static final String MSG_NETWORK_TYPE_ERROR = "您当前手机的网络接入点为WAP类型,不支持使用平安流量服务,请注意使用";
    public static final String MSG_APP_FLOW_OVER = "您的平安流量已使用完,继续上网将会消耗您的运营商流量,请注意使用哦";
    public static final String MSG_FLOW_USE_UP = "您的平安流量用完啦,继续上网将会消耗您的运营商流量,请注意使用哦";
    public static final String MSG_FLOW_EXPIRED = "您的平安流量过期啦,继续上网将消耗您的运营商流量,请注意使用哦";
    public static final String MSG_SERVER_ERROR = "服务器异常,请稍后重试";
    /**
     * Template with a single %s placeholder, so it needs one argument when formatted.
     */
    public static final String MSG_SIM_CARRIER_CHANGED = "您的网络有变化,平安流量已关闭,请使用 %s 联网后重新开启";
    public static final String MSG_MOBILE_DATA_DISABLE = "移动网络被关闭,平安流量已暂停使用,想上网的时候记得回来开启平安流量哦";
    public static final String MSG_WIFI_CONNECTED = "您已连上WiFi,平安流量已暂停使用,没有WiFi的时候记得回来开启平安流量哦";
    public static final String MSG_VPN_ERROR = "您的平安流量暂时无法使用,继续上网将会消耗您的运营商流量,请注意使用哦";
    public static final String MSG_VPN_START_FAIL = "开启失败,请稍后重试";
    public static final String MSG_VPN_START_FAIL_CHECK_NET = "平安流量开启失败,第三方软件或者系统设置会影响流量正常使用。您可以前往常见问题寻找解决方案";
    public static final String MSG_VPN_CREATE_FAIL = "VPN创建失败,若手机已在使用VPN,请关闭后重试";
    public static final String MSG_NOTICE_EXPEND_UDP = "";
    /**
     * %1$s is an explicitly indexed placeholder, so the first format argument is placed there.
     */
    public static final String MSG_NOTICE_EXPEMSG_NOTICE_EXPEND_UDP_APPND_UDP_APP = "发现%1$s正在使用UDP协议的上网服务,如(视频聊天,语音通话等),将会消耗您的运营商流量,建议您暂停使用该应用或在WiFi环境下使用。";
    /**
     * Template with one %s placeholder. The text asks the user to move the SIM card with that
     * number into slot 1.
     */
    public static final String MSG_MSG_SIM_CHANGED = "发现您更换了SIM卡,平安流量已经关闭。如果您是双卡手机, 请把号码为%s的SIM卡换到卡槽1后重新开启";
}
