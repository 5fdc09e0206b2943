/*
 * Gives the fixed user source and picks the attest key by environment; only exactly "prd" selects
 * the production key, and any other value, null included, selects the stg key.
 */
package com.sysaren.linkme.lib.bisflow.config;

/**
 * 全局配置：用户来源及客户端证明(attest)所用的DESede密钥
 */
public class AppGlobalConfig {

    public static String getUserSource() {
        return "bisflow_android";
    }

    /** DESede 密钥需24字节 */
    public static String getAttestKey(String env) {
        return "prd".equals(env) ? "bisflow-attest-prd-key-24" : "bisflow-attest-stg-key-24";
    }
}
