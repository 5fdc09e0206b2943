/*
 * A control screen for the flow library. It shows network status, drives a VPN switch through
 * VpnPresenter, and sends button presses to presenter requests, the floating window calls or the
 * login screen. The switch is kept in step by three sources: the IVpnView callbacks, an
 * IVpnStateListener registered on the ILibFlowContract singleton, and a state read in onResume.
 * Each setChecked from these sources re-enters the switch listener, which decides again from the
 * contract's current state. KeepLoginManager reports heartbeat results to this activity, and the
 * network callbacks update a NetWorkState that refreshNetWorkState redraws into statusText.
 */
package com.sysaren.linkme.lib.bisflow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.sysaren.linkme.immutable.Environment;
import com.sysaren.linkme.lib.bisflow.ILibFlowContract;
import com.sysaren.linkme.lib.bisflow.R;
import com.sysaren.linkme.lib.bisflow.bean.NetWorkState;
import com.sysaren.linkme.lib.bisflow.bean.VpnAuthData;
import com.sysaren.linkme.lib.bisflow.constant.FlowLibConstants;
import com.sysaren.linkme.lib.bisflow.manager.user.KeepLoginManager;
import com.sysaren.linkme.lib.bisflow.manager.vpn.VpnServiceManager;
import com.sysaren.linkme.lib.bisflow.net.config.VpnConfigResponse;
import com.sysaren.linkme.lib.bisflow.net.vpn.AuthResponse;
import com.sysaren.linkme.lib.bisflow.net.vpn.QueryVpnStateResponse;
import com.sysaren.linkme.lib.bisflow.port.IVpnStateListener;
import com.sysaren.linkme.lib.bisflow.service.mobile.MobileControllerService;
import com.sysaren.linkme.lib.bisflow.ui.login.NetWorkPresenter;
import com.sysaren.linkme.lib.bisflow.ui.login.VpnPresenter;
import com.sysaren.linkme.lib.bisflow.ui.base.BaseActivity;
import com.sysaren.linkme.lib.bisflow.ui.view.IVpnView;
import com.sysaren.linkme.lib.bisflow.utils.AppUtils;
import com.sysaren.linkme.lib.bisflow.utils.DLog;
import com.sysaren.linkme.lib.bisflow.utils.ToastUtils;

import java.util.Locale;

public class VpnManagerActivity extends BaseActivity implements KeepLoginManager.KeepLoginListener,
        IVpnView {

    private Context context;
    private TextView statusText;
    private Button authButton;
    private Button activateButton;
    private Button vpnConfigButton;
    private Button useStateButton;
    private Button passListButton;
    private Button billConfigButton;
    private Button loginButton;
    private Button openFloatWindowButton;
    private Button closeFloatWindowButton;
    private Switch vpnSwitch;
    /**
     * Kept in a field so that onDestroy can pass the same instance to removeStateListener.
     */
    private IVpnStateListener vpnStateListener;

    private VpnPresenter vpnPresenter;
    private NetWorkPresenter netWorkPresenter;
    /**
     * Created lazily by the first refreshNetWorkState call in initData. The network callbacks set
     * fields on it directly, so they depend on initData having run.
     */
    private NetWorkState networkState;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_vpn_manager);
        statusText = findViewById(R.id.tv_status);
        vpnSwitch = findViewById(R.id.sw_vpn);
        authButton = findViewById(R.id.btn_auth);
        activateButton = findViewById(R.id.btn_activate);
        vpnConfigButton = findViewById(R.id.btn_vpn_config);
        useStateButton = findViewById(R.id.btn_vpn_use_state);
        passListButton = findViewById(R.id.btn_pass_list);
        billConfigButton = findViewById(R.id.btn_bill_config);
        loginButton = findViewById(R.id.btn_login_screen);
        openFloatWindowButton = findViewById(R.id.btn_open_fw);
        closeFloatWindowButton = findViewById(R.id.btn_close_fw);
    }

    @Override
    protected void initData() {
        context = this;
        vpnPresenter = new VpnPresenter(this, this);
        netWorkPresenter = new NetWorkPresenter(this);

        // The nine buttons share this activity as their click listener, and onClick tells them
        // apart by view id.
        authButton.setOnClickListener(this);
        activateButton.setOnClickListener(this);
        vpnConfigButton.setOnClickListener(this);
        useStateButton.setOnClickListener(this);
        passListButton.setOnClickListener(this);
        closeFloatWindowButton.setOnClickListener(this);
        billConfigButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        openFloatWindowButton.setOnClickListener(this);

        // This needs statusText from initView. It also creates networkState before the
        // KeepLoginManager listener can deliver any network callback.
        refreshNetWorkState();
        KeepLoginManager.getInstance().addListener(this);

        // The decision uses the contract's VPN state, not the switch's previous position. Checked
        // while running does nothing. Checked while not running opens the VPN if auth data exists.
        // Unchecked while running closes the VPN. Unchecked otherwise only changes the label.
        vpnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int state = ILibFlowContract.Factory.getInstance().getVpnState();
                DLog.i("state " + state + "\t" + isChecked);
                if (isChecked) {
                    if (state == FlowLibConstants.VPN_STATE_RUNNING) {
                        //已开启 不能继续开启
                        DLog.i("");
                        // The switch is already checked at this point, and CompoundButton only
                        // notifies on a real change, so this does not fire the listener again.
                        vpnSwitch.setChecked(true);
                    } else if (!checkAuthMissing()) {
                        vpnSwitch.setText("正在开启");
                        vpnPresenter.openVpn();
                    }
                } else {
                    if (state == FlowLibConstants.VPN_STATE_RUNNING) {
                        vpnSwitch.setText("正在关闭");
                        vpnPresenter.closeVpn();
                    } else {
                        vpnSwitch.setText("已关闭");
                    }
                }
            }
        });

        // init is called with the application context, and the listener is added to whatever init
        // returns. The listener is also assigned to the field in the same expression.
        ILibFlowContract.Factory.getInstance()
                .init(context.getApplicationContext(), Environment.getEnvironment())
                .addVpnStateListener(vpnStateListener = new IVpnStateListener() {
                    @Override
                    public void onNodeStateChange(int code, String msg) {
                        DLog.i("");
                    }

                    @Override
                    public void onVpnStateChange(int code, String msg) {
                        // Only STOP and RUNNING move the switch. Setting it to false re-enters the
                        // switch listener. When the state is STOP there, only the label changes to
                        // "已关闭", and no closeVpn is sent.
                        if (code == FlowLibConstants.VPN_STATE_STOP) {
                            vpnSwitch.setChecked(false);
                        } else if (code == FlowLibConstants.VPN_STATE_RUNNING) {
                            vpnSwitch.setChecked(true);
                        }
                    }
                });
    }

    /**
     * Returns true and resets the switch when VpnServiceManager holds no auth data. Open requests
     * are made only when this returns false.
     */
    private boolean checkAuthMissing() {
        VpnAuthData vpnAuthData = VpnServiceManager.getInstance().getAuthData();
        if (vpnAuthData == null) {
            ToastUtils.toast(context, "未登录，请先登录鉴权");
            vpnSwitch.setChecked(false);
            vpnSwitch.setText("开启失败");
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The cast relies on every view registered in initData being a Button, which holds for all
        // nine.
        Button button = (Button) v;
        DLog.i("onClick  \t" + button.getText());
        switch (v.getId()) {
            case R.id.btn_auth:
                vpnPresenter.auth();
                break;
            case R.id.btn_activate:
                vpnPresenter.activate();
                break;
            case R.id.btn_vpn_config:
                vpnPresenter.fetchVpnConfig();
                break;
            case R.id.btn_vpn_use_state:
                vpnPresenter.queryVpnUseState();
                break;
            case R.id.btn_pass_list:
                vpnPresenter.fetchVpnPassList();
                break;
            case R.id.btn_bill_config:
                vpnPresenter.fetchBillConfig();
                break;
            case R.id.btn_login_screen:
                startActivity(new Intent(this, PluginLoginActivity.class));
                break;
            case R.id.btn_open_fw:
                ILibFlowContract.Factory.getInstance().openFloatingWindow(this);
                break;
            case R.id.btn_close_fw:
                ILibFlowContract.Factory.getInstance().closeFloatingWindow(this);
                break;
            default:
                break;
        }
    }

    /**
     * Maps the Wi-Fi read onto two flags. wifiConnect sets both wifiOn and dataOn. wifiEnable sets
     * only wifiOn and leaves dataOn as it was. Any other state clears both. For example,
     * wifiConnect followed by wifiEnable still shows connected.
     */
    private void refreshNetWorkState() {
        if (networkState == null) {
            networkState = new NetWorkState();
        }
        NetWorkState.State state = AppUtils.getWiFiState(this);
        if (state == NetWorkState.State.wifiConnect) {
            networkState.setWifiOn(true);
            networkState.setDataOn(true);
        } else if (state == NetWorkState.State.wifiEnable) {
            networkState.setWifiOn(true);
        } else {
            networkState.setWifiOn(false);
            networkState.setDataOn(false);
        }
        // The three flags are re-read on every refresh. Values that the callbacks set just before
        // calling this can therefore be replaced by what the AppUtils reads return.
        networkState.setConnected(AppUtils.getMobileDataEnable(this));

        StringBuilder sb = new StringBuilder();
        sb.append("网络状态");
        sb.append("wifi : ").append(networkState.isWifiOn() ? "已打开" : "未打开").append("\n");
        // The second "wifi :" line shows dataOn, which only the wifiConnect branch and
        // onWiFiConnect set to true.
        sb.append("wifi : ").append(networkState.isDataOn() ? "已连接" : "未连接").append("\n");
        sb.append("数据网络 : ").append(networkState.isConnected() ? "可用" : "不可用").append("\n");
        statusText.setText(sb.toString());
    }

    @Override
    public void onWiFiOpen() {
        networkState.setWifiOn(true);
        refreshNetWorkState();
    }

    @Override
    public void onWiFiClose() {
        networkState.setWifiOn(false);
        refreshNetWorkState();
        DLog.i("close Mobile Traffic ");
        // When Wi-Fi closes, the mobile controller service is told to stop before the Wi-Fi list
        // is requested.
        stopMobileService();
        AppUtils.getAllWiFiList(this);
    }

    @Override
    public void onWiFiConnect() {
        networkState.setDataOn(true);
        refreshNetWorkState();
        DLog.i("start Mobile Traffic ");
    }

    @Override
    public void onMobileDataDisable() {
        networkState.setConnected(false);
        refreshNetWorkState();
    }

    @Override
    public void onMobileDataEnable() {
        networkState.setConnected(true);
        refreshNetWorkState();
    }

    /**
     * startService delivers the intent with this action to MobileControllerService even when it is
     * already running.
     */
    private void stopMobileService() {
        Intent intent = new Intent(context, MobileControllerService.class);
        intent.setAction("action.vpn.mobile.stop");
        context.startService(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView has to come before initData, because initData attaches listeners to the views
        // and writes statusText.
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // The listeners are removed before super.onDestroy so no heartbeat or VPN state reaches
        // an activity that is being torn down.
        KeepLoginManager.getInstance().removeListener(this);
        ILibFlowContract.Factory.getInstance().removeStateListener(vpnStateListener);
        super.onDestroy();
    }


    @Override
    public void onLoginStateChange(int code, String msg) {
        // A successful heartbeat also requests the pass list again through the presenter.
        if (code == FlowLibConstants.LOGIN_SUCCESS) {
            statusText.setText("心跳成功");
            vpnPresenter.fetchVpnPassList();
        } else {
            statusText.setText("心跳失败");
        }
    }

    @Override
    public void onVpnClose() {
        DLog.i("onVpnClose");
        vpnSwitch.setChecked(false);
        vpnSwitch.setText("已断开");
    }

    @Override
    protected void onResume() {
        super.onResume();
        int state = ILibFlowContract.Factory.getInstance().getVpnState();
        DLog.i("onResume vpn state " + state);
        // onResume only ever checks the switch. If it was unchecked, the listener fires with a
        // running state and takes the no-op branch, so no second open is sent.
        if (state == FlowLibConstants.VPN_STATE_RUNNING) {
            //已开启 不能继续开启
            vpnSwitch.setChecked(true);
        }
    }

    @Override
    public void onVpnOpen() {
        DLog.i("onVpnConnect");
        vpnSwitch.setChecked(true);
        vpnSwitch.setText("已连接");
    }

    @Override
    public void onVpnConnect() {
        DLog.i("onVpnConnect");
        vpnSwitch.setChecked(true);
        vpnSwitch.setText("已连接");
    }

    @Override
    public void onVpnDisconnect() {
        DLog.i("onVpnDisconnect");
        // If the contract still reports VPN_STATE_RUNNING at this moment, the re-entered switch
        // listener calls closeVpn. Otherwise it sets "已关闭", which this line then overwrites with
        // "已断开".
        vpnSwitch.setChecked(false);
        vpnSwitch.setText("已断开");
    }

    @Override
    public void onVpnConfigFetchSuccess(VpnConfigResponse response) {
        ToastUtils.toast(this, "获取配置成功 " + response.toString());
        DLog.i("onVpnConfigFetchSuccess " + response);
    }

    @Override
    public void onVpnConfigFetchFail(int code, String msg) {
        ToastUtils.toast(this, "获取配置失败 " + code + "\t" + msg);
        DLog.i("onVpnConfigFetchFail " + code + "\t" + msg);
    }

    @Override
    public void onVpnSwitchNodeSuccess() {
    }

    @Override
    public void onVpnSwitchNodeFail(int code, String msg) {
    }

    @Override
    public void onVpnActivateSuccess() {
    }

    @Override
    public void onVpnActivateFail(int code, String msg) {
    }

    @Override
    public void onVpnQuerySuccess(QueryVpnStateResponse.Data dataWrapper) {
        if (dataWrapper == null) {
            ToastUtils.toast(this, "vpn流量查询失败");
        } else {
            // Only the first list entry is shown. An empty list or a null first entry shows the
            // data-error message instead.
            QueryVpnStateResponse.VPNDetail detail = dataWrapper.dataList.isEmpty() ? null : dataWrapper.dataList.get(0);
            if (detail == null) {
                ToastUtils.toast(this, "vpn流量查询-数据异常");
            } else {
                ToastUtils.toast(this, String.format(Locale.CHINA,
                        "总流量:%.2f\n"
                                + "剩余流量:%.2f\n"
                                + "已使用流量:%.2f",
                        Float.parseFloat(detail.totalFlow),
                        Float.parseFloat(detail.remainingFlow),
                        Float.parseFloat(detail.usedFlow)));
            }
        }
    }

    @Override
    public void onVpnStateChange(int code, String msg) {
    }

    @Override
    public void onVpnAuthSuccess(AuthResponse response) {
        // The flow figures come from the auth data stored in VpnServiceManager, not from the
        // response argument.
        showFlowInfo();
    }

    private void showFlowInfo() {
        VpnAuthData vpnAuthData = VpnServiceManager.getInstance().getAuthData();
        if (vpnAuthData == null) {
            ToastUtils.toast(this, "暂未刷新到流量,请登录鉴权后重试");
            return;
        }
        // Remaining flow is limit minus current. For limit "100" and current "30.5", the toast
        // shows 100.00, 69.50 and 30.50. If the current value fails to parse, total keeps the
        // parsed limit, used stays 0 and remaining is set to 0.
        float totalFlow = 0, remainingFlow, usedFlow = 0;
        try {
            totalFlow = Float.parseFloat(vpnAuthData.getFlowLimit());
            usedFlow = Float.parseFloat(vpnAuthData.getFlowCurrent());
            remainingFlow = totalFlow - usedFlow;
        } catch (Exception e) {
            DLog.e("parse Float Exception ", e);
            remainingFlow = 0;
        }
        ToastUtils.toast(this, String.format(Locale.CHINA,
                "总流量:%.2f\n"
                        + "剩余流量:%.2f\n"
                        + "已使用流量:%.2f",
                totalFlow, remainingFlow, usedFlow));
    }

    @Override
    public void onVpnAuthFail(int code, String msg) {
    }
}
