/*
 * Mutable holder of three flags, all false until set: Wi-Fi switched on, mobile data on, and
 * connected. The nested State enum is declared alongside, but none of the fields use it.
 */
package com.sysaren.linkme.lib.bisflow.bean;

/**
 * 网络状态：WiFi开关、WiFi连接、数据网络
 */
public class NetWorkState {

    public enum State {
        unKnown, wifiDisable, wifiEnable, wifiConnect
    }

    private boolean wifiOn;
    private boolean dataOn;
    private boolean connected;

    public boolean isWifiOn() {
        return wifiOn;
    }

    public void setWifiOn(boolean wifiOn) {
        this.wifiOn = wifiOn;
    }

    public boolean isDataOn() {
        return dataOn;
    }

    public void setDataOn(boolean dataOn) {
        this.dataOn = dataOn;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
