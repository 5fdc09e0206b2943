/*
 * Holds a context and a NetWorkModel built from it. The presenter has no methods yet, so the model
 * is created but never called.
 */
package com.sysaren.linkme.lib.bisflow.ui.login;

import android.content.Context;

import com.sysaren.linkme.lib.bisflow.ui.model.INetWorkModel;
import com.sysaren.linkme.lib.bisflow.ui.model.impl.NetWorkModel;
import com.sysaren.linkme.lib.bisflow.utils.DLog;

public class NetWorkPresenter {

    Context context;

    INetWorkModel model;

    public NetWorkPresenter(Context context) {
        DLog.i("初始化");
        this.context = context;
        this.model = new NetWorkModel(this.context);
    }


}
