/*
 * Consent can go two ways. When VpnService.prepare returns null, the service starts directly from
 * onCreate. Otherwise the system consent screen opens, and onActivityResult either starts the
 * service on RESULT_OK or reports the refusal. Both success paths go through startVpnService. It
 * reads the auth data and config that the VpnServiceManager singleton holds at that moment and
 * hands them to ShadowSocksVpnService as intent extras.
 */
package com.sysaren.linkme.lib.bisflow.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import com.sysaren.linkme.lib.bisflow.bean.VpnAuthData;
import com.sysaren.linkme.lib.bisflow.bean.VpnConfig;
import com.sysaren.linkme.lib.bisflow.constant.FlowLibConstants;
import com.sysaren.linkme.lib.bisflow.manager.vpn.VpnServiceManager;
import com.sysaren.linkme.lib.bisflow.service.ShadowSocksVpnService;
import com.sysaren.linkme.lib.bisflow.utils.BroadCastUtils;
import com.sysaren.linkme.lib.bisflow.utils.DLog;
import com.sysaren.linkme.lib.bisflow.utils.TraceUtils;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

/**
 * This activity asks for system VPN consent, starts ShadowSocksVpnService once consent is given,
 * and finishes. Failures are reported both as a trace and as a broadcast with code VPN_STATE_START_FAIL or VPN_STATE_START_NO_IMPOWER.
 */
public class VpnActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // VpnService.prepare returns an Intent for the consent screen when the app does not
            // yet hold VPN consent, and null when it already does.
            Intent intent = VpnService.prepare(this);
            if (intent != null) {
                try {
                    // The request code must match the check in onActivityResult.
                    startActivityForResult(intent, FlowLibConstants.REQUEST_VPN_CODE);
                } catch (Exception e) {
                    // Only an ActivityNotFoundException leads to a trace and a broadcast. The
                    // message appends the string form of the consent intent, and the activity
                    // stays open in this branch.
                    if (e instanceof ActivityNotFoundException) {
                        TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_VPN_AUTH_FAIL,
                                "msg", "系统兼容性异常" + intent);
                        BroadCastUtils.notifyVpnState(this, FlowLibConstants.VPN_STATE_START_FAIL,
                                "系统兼容性异常" + intent);
                    }
                }
            } else {
                // Consent is already held, so the service starts at once and the activity finishes
                // without waiting for any result.
                startVpnService();
                finish();
            }
        } catch (Exception e) {
            // Any exception from prepare or startVpnService is reported with VPN_STATE_START_FAIL, and the
            // activity is left open.
            DLog.e("VPNActivity onCreate Exception ", e);
            //Due to unknown reasons, the authorization failed.
            TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_VPN_AUTH_FAIL,
                    "msg", "VPN授权开启异常");
            BroadCastUtils.notifyVpnState(this, FlowLibConstants.VPN_STATE_START_FAIL,
                    "VPN授权开启异常");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DLog.i("VPNActivity onActivityResult " + requestCode + "\t" + resultCode + "\t" + data);
        if (requestCode == FlowLibConstants.REQUEST_VPN_CODE) {
            // RESULT_OK means the user accepted the consent screen. Any other result code,
            // including a cancel, counts as no authorization.
            if (resultCode == RESULT_OK) {
                DLog.i("VPNActivity onActivityResult RESULT_OK");
                startVpnService();
            } else {
                DLog.i("VPNActivity onActivityResult RESULT_ERROR");
                TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_VPN_AUTH_FAIL,
                        "msg", "用户未授权");
                BroadCastUtils.notifyVpnState(this, FlowLibConstants.VPN_STATE_START_NO_IMPOWER,
                        "用户未授权");
            }
        }
        // finish runs for every request code, not just REQUEST_VPN_CODE.
        finish();
    }

    /**
     * The success trace is recorded here, so it is written on both paths that start the service:
     * consent already held, and RESULT_OK.
     */
    private void startVpnService() {
        DLog.i("startVPNService ::: ");
        TraceUtils.record(DataRecordType.Actions.FLOW_VPN_AUTH_SUCCESS);
        VpnAuthData vpnAuthData = VpnServiceManager.getInstance().getAuthData();
        VpnConfig vpnConfig = VpnServiceManager.getInstance().getVpnConfig();
        DLog.i("vpnConfig " + vpnConfig);
        DLog.i("vpnAuthData " + vpnAuthData);

        Intent intent = new Intent(this, ShadowSocksVpnService.class);
        // The service gets this action and both extras under the FlowLibConstants keys.
        intent.setAction("action.vpn.start");
        intent.putExtra(FlowLibConstants.EXTRA_VPN_AUTH_DATA, vpnAuthData);
        intent.putExtra(FlowLibConstants.EXTRA_VPN_CONFIG, vpnConfig);
        startService(intent);
    }
}
