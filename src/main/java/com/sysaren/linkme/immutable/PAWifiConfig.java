/*
 * Builds the remaining-flow address by appending "/flow/remain" to the server root read at call
 * time.
 */
package com.sysaren.linkme.immutable;

/**
 * 流量业务的服务端地址，根地址见 Environment.getServerUrl()
 */
public class PAWifiConfig {

    public static String getFlowStateUrl() {
        return Environment.getServerUrl() + "/flow/remain";
    }
}
