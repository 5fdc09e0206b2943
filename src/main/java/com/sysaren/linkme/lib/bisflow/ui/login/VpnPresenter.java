/*
 * Presents VPN operations to an IVpnView. Each request method asks VpnModel to send a network
 * request and maps the reply to a success or failure view callback. On failure it takes the code
 * and message from the response when one exists and from the transport status otherwise. auth
 * stores every returned entry as VpnAuthData in the shared VpnServiceManager, and openVpn checks
 * for that data before it configures and starts the VPN through ILibFlowContract with this
 * presenter's state listener. closeVpn stops the VPN and detaches the listener, while pass-list
 * and bill-config replies are only logged.
 */
package com.sysaren.linkme.lib.bisflow.ui.login;

import android.content.Context;

import com.sysaren.linkme.immutable.Environment;
import com.sysaren.linkme.lib.bisflow.ILibFlowContract;
import com.sysaren.linkme.lib.bisflow.bean.VpnAuthData;
import com.sysaren.linkme.lib.bisflow.bean.VpnConfig;
import com.sysaren.linkme.lib.bisflow.constant.FlowLibConstants;
import com.sysaren.linkme.lib.bisflow.manager.vpn.VpnServiceManager;
import com.sysaren.linkme.lib.bisflow.net.config.BillConfigResponse;
import com.sysaren.linkme.lib.bisflow.net.config.VpnConfigResponse;
import com.sysaren.linkme.lib.bisflow.net.config.VpnPassListResponse;
import com.sysaren.linkme.lib.bisflow.net.http.base.BaseStatus;
import com.sysaren.linkme.lib.bisflow.net.http.port.IRequestCallBack;
import com.sysaren.linkme.lib.bisflow.net.vpn.ActivateResponse;
import com.sysaren.linkme.lib.bisflow.net.vpn.AuthResponse;
import com.sysaren.linkme.lib.bisflow.net.vpn.QueryVpnStateResponse;
import com.sysaren.linkme.lib.bisflow.port.IVpnStateListener;
import com.sysaren.linkme.lib.bisflow.ui.model.IVpnModel;
import com.sysaren.linkme.lib.bisflow.ui.model.impl.VpnModel;
import com.sysaren.linkme.lib.bisflow.ui.view.IVpnView;
import com.sysaren.linkme.lib.bisflow.utils.DLog;
import com.sysaren.linkme.lib.bisflow.utils.ToastUtils;

public class VpnPresenter {

    private Context context;
    private IVpnModel model;
    private IVpnView view;

    /**
     * Only VPN_STATE_RUNNING maps to onVpnOpen, and every other state value reports onVpnClose.
     * Node state changes are only logged.
     */
    IVpnStateListener vpnStateListener = new IVpnStateListener() {
        @Override
        public void onVpnStateChange(int state, String msg) {
            DLog.i("onVpnStateChange " + state + "\t" + msg);
            if (state == FlowLibConstants.VPN_STATE_RUNNING) {
                view.onVpnOpen();
            } else {
                view.onVpnClose();
            }
        }

        @Override
        public void onNodeStateChange(int state, String msg) {
            DLog.i("onNodeStateChange " + state + "\t" + msg);
        }
    };

    public VpnPresenter(Context context, IVpnView view) {
        this.context = context;
        this.view = view;
        this.model = new VpnModel(this.context);
    }

    /**
     * 获取VPN白名单
     */
    public void fetchVpnPassList() {
        DLog.i("fetch VPN passList run ... ");
        // The reply is logged only on success and nothing is reported to the view, so callers get
        // no signal either way.
        model.fetchVpnPassList(new IRequestCallBack<VpnPassListResponse>() {
            @Override
            public void onResponse(BaseStatus status, VpnPassListResponse response) {
                if (status.isSuccess() && response != null) {
                    DLog.i("status : " + status + "\t" + response);
                }
            }
        });
    }

    /**
     * VPN鉴权，每条鉴权结果保存为VpnAuthData
     */
    public void auth() {
        model.auth(new IRequestCallBack<AuthResponse>() {
            @Override
            public void onResponse(BaseStatus status, AuthResponse response) {
                // All five conditions must hold. An empty json list still counts as success and
                // adds nothing to VpnServiceManager.
                if (status.isSuccess() && response != null && response.code == 200 && response.data != null && response.data.json != null) {
                    for (AuthResponse.DataBean.JsonBean json : response.data.json) {
                        VpnServiceManager.getInstance().addAuthData(new VpnAuthData(json));
                    }
                    view.onVpnAuthSuccess(response);
                } else {
                    // For example, a successful status with response.code 401 reports 401 and
                    // response.msg, while a failed status with a null response reports status.code
                    // and status.msg. A 200 reply with a null data or json field also ends here
                    // and reports code 200.
                    view.onVpnAuthFail(response != null ? response.code : status.code, response != null ? response.msg : status.msg);
                }
            }
        }, FlowLibConstants.VPN_TYPE);
    }

    public void activate() {
        // Uses the same VPN_TYPE as auth, so both requests build their auth JSON for the same
        // type.
        model.activate(new IRequestCallBack<ActivateResponse>() {
            @Override
            public void onResponse(BaseStatus status, ActivateResponse response) {
                if (status.isSuccess() && response != null && response.code == 200) {
                    view.onVpnActivateSuccess();
                } else {
                    view.onVpnActivateFail(response != null ? response.code : status.code, response != null ? response.msg : status.msg);
                }
            }
        }, FlowLibConstants.VPN_TYPE);
    }

    public void fetchVpnConfig() {
        model.fetchVpnConfig(new IRequestCallBack<VpnConfigResponse>() {
            @Override
            public void onResponse(BaseStatus status, VpnConfigResponse response) {
                if (status.isSuccess() && response != null && response.code == 200) {
                    view.onVpnConfigFetchSuccess(response);
                } else {
                    view.onVpnConfigFetchFail(response != null ? response.code : status.code, response != null ? response.msg : status.msg);
                }
            }
        });
    }

    /**
     * 查询VPN使用状态，失败时回调null
     */
    public void queryVpnUseState() {
        model.getVpnUseState(new IRequestCallBack<QueryVpnStateResponse>() {
            @Override
            public void onResponse(BaseStatus status, QueryVpnStateResponse response) {
                // Failure is not reported separately here: the view receives null and must treat
                // it as the failure case.
                boolean success = status.isSuccess() && response != null && response.code == 200;
                view.onVpnQuerySuccess(success ? response.data : null);
            }
        });
    }

    public void fetchBillConfig() {
        model.fetchBillConfig(new IRequestCallBack<BillConfigResponse>() {
            @Override
            public void onResponse(BaseStatus status, BillConfigResponse response) {
                DLog.i("fetchBillConfig : " + status + "\t" + response);
            }
        });
    }

    public void openVpn() {
        DLog.i("vpnOpen ::: ");
        // Only a null result from getAllAuthData blocks the start. The entry passed to
        // setVpnAuthData comes from getAuthData instead.
        if (VpnServiceManager.getInstance().getAllAuthData() == null) {
            ToastUtils.toast(context, "请先做鉴权");
        } else {
            // Init uses the application context and the current environment. Config, auth data and
            // the state listener are all set before startVpn is called, so the listener is already
            // attached when the start is requested.
            ILibFlowContract.Factory.getInstance()
                    .init(context.getApplicationContext(), Environment.getEnvironment())
                    .setVpnConfig(new VpnConfig())
                    .setVpnAuthData(VpnServiceManager.getInstance().getAuthData())
                    .addVpnStateListener(vpnStateListener)
                    .startVpn();
        }
    }

    public void closeVpn() {
        DLog.i("vpnClose ::: ");
        // stopVpn is requested before the listener is removed, so the listener is still attached
        // when the stop is issued.
        ILibFlowContract.Factory.getInstance()
                .stopVpn()
                .removeStateListener(vpnStateListener);
    }
}
