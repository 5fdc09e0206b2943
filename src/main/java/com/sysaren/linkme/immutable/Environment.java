/*
 * Supplies the host's fixed identity values, plus the server root and environment name. The last
 * two are read from system properties on every call, so a property set at runtime takes effect on
 * the next call.
 */
package com.sysaren.linkme.immutable;

/**
 * 宿主应用的环境信息
 */
public class Environment {

    public static String getVersionName() {
        return "1.0";
    }

    public static String getProduct() {
        return "linkme";
    }

    public static String getDeviceType() {
        return "android";
    }

    public static String getChannel() {
        return "default";
    }

    /** 服务端根地址，由系统属性 bisflow.server 指定（默认本机 8080 端口） */
    public static String getServerUrl() {
        return System.getProperty("bisflow.server", "http://localhost:8080");
    }

    /** stg(测试) 或 prd(生产)，由系统属性 bisflow.env 指定 */
    public static String getEnvironment() {
        return System.getProperty("bisflow.env", "stg");
    }
}
