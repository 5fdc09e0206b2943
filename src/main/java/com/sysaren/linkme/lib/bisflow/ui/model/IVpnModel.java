package com.sysaren.linkme.lib.bisflow.ui.model;

import com.sysaren.linkme.lib.bisflow.net.http.port.IRequestCallBack;

public interface IVpnModel {
    void switchNode();

    void getVpnStatus();

    void auth(IRequestCallBack request, int type);

    void activate(IRequestCallBack request, int type);

    void fetchVpnPassList(IRequestCallBack request);

    void fetchBillConfig(IRequestCallBack request);

    void fetchVpnConfig(IRequestCallBack request);

    void getVpnUseState(IRequestCallBack request);

}
