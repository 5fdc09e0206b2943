/*
 * Mutable per-uid traffic record holding the package, start time, rx and tx counters and an
 * openId. The uid can only be set, never read back, and it alone decides isEmpty. toString leaves
 * out openId.
 */
package com.sysaren.linkme.lib.bisflow.bean;

/**
 * 单个uid的流量统计
 */
public class TrafficData {

    private String uid;
    private String packageName;
    private long startTime;
    private long rx;
    private long tx;
    private String openId;

    /** 尚未记录任何uid时为空 */
    public boolean isEmpty() {
        // Only uid counts here: a record with counters and package set but no uid still reports
        // empty.
        return uid == null;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getRx() {
        return rx;
    }

    public void setRx(long rx) {
        this.rx = rx;
    }

    public long getTx() {
        return tx;
    }

    public void setTx(long tx) {
        this.tx = tx;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    @Override
    public String toString() {
        return "TrafficData{" +
                "uid='" + uid + '\'' +
                ", packageName='" + packageName + '\'' +
                ", startTime=" + startTime +
                ", rx=" + rx +
                ", tx=" + tx +
                '}';
    }
}
