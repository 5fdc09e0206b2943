/*
 * VPN request operations. The callbacks are raw IRequestCallBack types, so the reply type each one
 * receives is set by the request the implementation builds, not by this interface.
 */
package com.sysaren.linkme.lib.bisflow.ui.model;

import com.sysaren.linkme.lib.bisflow.net.http.port.IRequestCallBack;

public interface IVpnModel {
    void switchNode();

    void getVpnStatus();

    void auth(IRequestCallBack callBack, int type);

    void activate(IRequestCallBack callBack, int type);

    void fetchVpnPassList(IRequestCallBack callBack);

    void fetchBillConfig(IRequestCallBack callBack);

    void fetchVpnConfig(IRequestCallBack callBack);

    void getVpnUseState(IRequestCallBack callBack);

}
