/*
 * Supplies the ZhuGeRecord app key and an upload address built from the server root at call time.
 */
package com.sysaren.linkme.lib.tracking;

import com.sysaren.linkme.immutable.Environment;

/**
 * 诸葛统计配置
 */
public class TrackingConfig {

    public static String getZhugeAppKey() {
        return "linkme-bisflow";
    }

    public static String getZhugeUploadUrl() {
        return Environment.getServerUrl() + "/zhuge/upload";
    }
}
