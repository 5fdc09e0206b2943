/*
 * Turns Wi-Fi and mobile data on or off, with one method for each direction.
 */
package com.sysaren.linkme.lib.bisflow.ui.model;

public interface INetWorkModel {
    void openWiFi();

    void closeWiFi();

    void openMobileData();

    void closeMobileData();
}
