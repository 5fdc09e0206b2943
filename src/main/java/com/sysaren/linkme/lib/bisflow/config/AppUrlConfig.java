/*
 * Builds every server address on demand from Environment.getServerUrl, so a change to the
 * bisflow.server property applies on the next call. The network-check address is the only state.
 * It is a static override shared by all callers, and the default is used whenever it is null.
 * Package names for the apps and global modes also depend on the environment, and pick the PRD
 * constants only for exactly "prd".
 */
package com.sysaren.linkme.lib.bisflow.config;

import com.sysaren.linkme.immutable.Environment;
import com.sysaren.linkme.lib.bisflow.constant.FlowLibConstants;

/**
 * 服务端地址配置。所有请求地址都在 Environment.getServerUrl() 之下。
 */
public class AppUrlConfig {

    /**
     * Null means use the default built in getCheckNetUrl, so setCheckNetUrl(null) restores the
     * default.
     */
    private static String checkNetUrl;

    public static String getSendMsgUrl() {
        return Environment.getServerUrl() + "/user/sendMsg";
    }

    public static String getLoginUrl() {
        return Environment.getServerUrl() + "/user/login";
    }

    public static String getLoginWithVerifyCodeUrl() {
        return Environment.getServerUrl() + "/user/loginWithVerifyCode";
    }

    public static String getLoginSilentUrl() {
        return Environment.getServerUrl() + "/user/loginSilent";
    }

    public static String getKeepLoginUrl() {
        return Environment.getServerUrl() + "/user/keepLogin";
    }

    public static String getHeartBeatUrl() {
        return Environment.getServerUrl() + "/user/heartBeat";
    }

    public static String getVpnAuthUrl() {
        return Environment.getServerUrl() + "/vpn/auth";
    }

    public static String getVpnActivationUrl() {
        return Environment.getServerUrl() + "/vpn/activate";
    }

    public static String getVpnConfigUrl() {
        return Environment.getServerUrl() + "/vpn/config";
    }

    public static String getVpnWhiteListUrl() {
        return Environment.getServerUrl() + "/vpn/passList";
    }

    public static String getAccountConfigUrl() {
        return Environment.getServerUrl() + "/vpn/accountConfig";
    }

    public static String getVpnUsedStateUrl() {
        return Environment.getServerUrl() + "/vpn/useState";
    }

    public static String getVpnUseUpUrl() {
        return Environment.getServerUrl() + "/vpn/useUp";
    }

    public static String getFlowBillUrl() {
        return Environment.getServerUrl() + "/flow/bill";
    }

    /** 网络检测地址，检测时会在末尾拼接时间戳 */
    public static String getCheckNetUrl() {
        return checkNetUrl != null ? checkNetUrl : Environment.getServerUrl() + "/generate_204?t=";
    }

    public static void setCheckNetUrl(String url) {
        checkNetUrl = url;
    }

    /** 登录参数加密用的RSA公钥（X.509，Base64） */
    public static String getRsaPublicKey() {
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAy06ZIP+XW9/bpsipHb+CetP6dEGq19bX5o3P6LbmfBUFUQMH64Wc9A2YIPEiyxgm33ruHkqBkPGOZwY4FUvXLO+qeY5/ypdqL1VQW/MlKUEGTrxssTygnhyfFxfcMmvLZ190cz3AZk1ORQ9i0gvLMvBwrMjT+RNEblktOoz/6LSXb09ASyhoXd4TBU4TxcTv6SwX7ktbaptJhmWq9TaTQusnizOIraMHS0ZgHKZrQJKCOlkfvAEgXPfUG2Ekyb9ZzATRE+S2G7s8LFEVa9leAZPrBx4tQWUdSIq6xX0kIw4dznOnEyBn30jvmo96zET1HxVTIsetLED5CsovMZOjvwIDAQAB";
    }

    /**
     * Same value as Environment.getEnvironment, "stg" unless bisflow.env is set.
     */
    public static String getPluginEnvironment() {
        return Environment.getEnvironment();
    }

    public static String getVPNFlowFingerPrint() {
        return FlowLibConstants.VPN_FINGER;
    }

    /**
     * Case-sensitive comparison: "PRD" or "prod" picks the STG package.
     */
    public static String getVpnPackageForApps() {
        return "prd".equals(Environment.getEnvironment()) ? FlowLibConstants.VPN_PACKAGE_APP_PRD : FlowLibConstants.VPN_PACKAGE_APP_STG;
    }

    /**
     * Chosen the same way as getVpnPackageForApps, so both mode packages always come from the same
     * environment.
     */
    public static String getVpnPackageForGlobal() {
        return "prd".equals(Environment.getEnvironment()) ? FlowLibConstants.VPN_PACKAGE_ALL_PRD : FlowLibConstants.VPN_PACKAGE_ALL_STG;
    }
}
