/*
 * Thin INetWorkModel implementation that forwards each switch to AppUtils with the stored context.
 * It passes true to turn Wi-Fi or mobile data on and false to turn it off.
 */
package com.sysaren.linkme.lib.bisflow.ui.model.impl;

import android.content.Context;

import com.sysaren.linkme.lib.bisflow.ui.model.INetWorkModel;
import com.sysaren.linkme.lib.bisflow.utils.AppUtils;

public class NetWorkModel implements INetWorkModel {

    private Context context;

    public NetWorkModel(Context context) {
        this.context = context;
    }

    @Override
    public void openWiFi() {
        AppUtils.setWiFiState(context, true);
    }

    @Override
    public void closeWiFi() {
        AppUtils.setWiFiState(context, false);
    }

    @Override
    public void openMobileData() {
        AppUtils.setDataStatus(context, true);
    }

    @Override
    public void closeMobileData() {
        AppUtils.setDataStatus(context, false);
    }
}
