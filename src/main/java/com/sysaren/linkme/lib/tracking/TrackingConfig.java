package com.sysaren.linkme.lib.tracking;

/**
 * 诸葛统计配置
 */
public class TrackingConfig {

    public static String getZhugeAppKey() {
        return "linkme-bisflow";
    }

    public static String getZhugeUploadUrl() {
        return System.getProperty("bisflow.server", "http://localhost:8080") + "/zhuge/upload";
    }
}
