/*
 * Holds the billing and monitoring settings as strings, each with a default from its initialiser.
 * No setters are declared, so values come only from these initialisers or from deserialization.
 */
package com.sysaren.linkme.lib.bisflow.bean;

import java.io.Serializable;

/**
 * VPN计费及监控配置，new VpnConfig() 即为默认配置
 */
public class VpnConfig implements Serializable {

    private static final long serialVersionUID = -6391450930184447215L;

    /**
     * 100 * 1024 is stored as the string "102400".
     */
    private String udpLimit = String.valueOf(100 * 1024);   // UDP提醒阈值，字节
    private String uploadInterval = "3";                     // 流量上报间隔，分钟
    private String carrier = "";
    private String lat = "";
    private String lng = "";
    /**
     * Defaults to "0".
     */
    private String diff = "0";
    private String version = "";
    private String deviceId = "";
    private String openid = "";
    private String checkNetUrl = "";
    private String uid = "";
    private String phoneNum = "";
    /**
     * False unless set during deserialization.
     */
    private boolean openZhuge;

    public String getUdpLimit() {
        return udpLimit;
    }

    public String getUploadInterval() {
        return uploadInterval;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getDiff() {
        return diff;
    }

    public String getVersion() {
        return version;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getOpenid() {
        return openid;
    }

    public String getCheckNetUrl() {
        return checkNetUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public boolean isOpenZhuge() {
        return openZhuge;
    }

    @Override
    public String toString() {
        // Prints only four of the fields.
        return "VpnConfig{" +
                "udpLimit='" + udpLimit + '\'' +
                ", uploadInterval='" + uploadInterval + '\'' +
                ", checkNetUrl='" + checkNetUrl + '\'' +
                ", uid='" + uid + '\'' +
                '}';
    }
}
