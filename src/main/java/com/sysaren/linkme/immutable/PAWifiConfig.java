package com.sysaren.linkme.immutable;

/**
 * 流量业务的服务端地址，根地址由系统属性 bisflow.server 指定
 */
public class PAWifiConfig {

    public static String getFlowStateUrl() {
        return System.getProperty("bisflow.server", "http://localhost:8080") + "/flow/remain";
    }
}
