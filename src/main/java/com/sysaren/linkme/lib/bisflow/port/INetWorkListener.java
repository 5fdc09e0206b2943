/*
 * Callback contract for VPN link changes, Wi-Fi open, close and connect, and mobile data toggles.
 */
package com.sysaren.linkme.lib.bisflow.port;

public interface INetWorkListener {

    void onVpnConnect();

    void onVpnDisconnect();

    void onWiFiOpen();

    void onWiFiClose();

    void onWiFiConnect();

    void onMobileDataEnable();

    void onMobileDataDisable();
}
