/*
 * Checks the contract's preconditions for starting the VPN and how its state receiver is
 * registered. The first test shows that startVpn refuses until both auth data and a config are
 * set, and only then starts VpnActivity. The second finds the receiver for the state-change action
 * and checks that it is guarded by a signature-level permission named after the app's package.
 */
package com.sysaren.linkme.lib.bisflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PermissionInfo;

import com.sysaren.linkme.lib.bisflow.bean.VpnAuthData;
import com.sysaren.linkme.lib.bisflow.bean.VpnConfig;
import com.sysaren.linkme.lib.bisflow.net.vpn.AuthResponse;
import com.sysaren.linkme.lib.bisflow.port.IVpnStateListener;
import com.sysaren.linkme.lib.bisflow.ui.VpnActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class LibFlowContractTest {

    @Test
    public void startVpnNeedsAuthDataAndConfig() {
        Application app = RuntimeEnvironment.getApplication();
        // Empty listener, because the test only needs one registered, not its callbacks.
        IVpnStateListener listener = new IVpnStateListener() {
            @Override
            public void onVpnStateChange(int state, String msg) {
            }

            @Override
            public void onNodeStateChange(int state, String msg) {
            }
        };
        ILibFlowContract flow = ILibFlowContract.Factory.getInstance().init(app, "stg").addVpnStateListener(listener);

        // With neither auth data nor config set, startVpn returns false.
        assertFalse(flow.startVpn());
        AuthResponse.DataBean.JsonBean json = new AuthResponse.DataBean.JsonBean();
        json.packageName = flow.getVpnPackageName();
        json.ip = "127.0.0.1";
        json.port = "1080";
        flow.setVpnAuthData(new VpnAuthData(json));
        // Auth data alone is still not enough, and no activity has been started.
        assertFalse(flow.startVpn());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        flow.setVpnConfig(new VpnConfig());
        // Once a config is set as well, startVpn returns true and its started VpnActivity intent
        // is the next one recorded.
        assertTrue(flow.startVpn());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VpnActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void stateReceiverTakesBroadcastsOnlyFromTheAppsSigners() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared by hand because this class does not extend HostTestBase, so init has to register
        // its receivers on a new contract instance.
        ILibFlowContract.Factory.ourInstance = null;
        ILibFlowContract.Factory.getInstance().init(app, "stg");
        String permission = null;
        // If no receiver carries the action, permission stays null and the first assert fails; if
        // several do, the last one's permission is kept.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction("action.vpn.state_change")) {
                permission = wrapper.broadcastPermission;
            }
        }
        assertEquals(app.getPackageName() + ".permission.VPN_STATE", permission);
        // PROTECTION_SIGNATURE lets only apps signed with the same certificate hold the
        // permission, and so only they can send this broadcast.
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, app.getPackageManager().getPermissionInfo(permission, 0).getProtection());
    }
}
