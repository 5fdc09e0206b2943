/*
 * Drives the VPN management screen. It checks that the VPN switch refuses to turn on before
 * authentication and afterwards launches VpnActivity. It checks that the buttons reach the server
 * and open the login screen, and that the status line follows KeepLoginManager's login state. It
 * also checks that a destroyed screen no longer applies broadcast VPN state. Each test builds its
 * own activity.
 */
package com.sysaren.linkme.lib.bisflow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.sysaren.linkme.lib.bisflow.HostTestBase;
import com.sysaren.linkme.lib.bisflow.ILibFlowContract;
import com.sysaren.linkme.lib.bisflow.R;
import com.sysaren.linkme.lib.bisflow.constant.FlowLibConstants;
import com.sysaren.linkme.lib.bisflow.manager.user.KeepLoginManager;
import com.sysaren.linkme.lib.bisflow.net.vpn.QueryVpnStateResponse;
import com.sysaren.linkme.lib.bisflow.utils.BroadCastUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class VpnManagerActivityTest extends HostTestBase {

    @Test
    public void switchNeedsAuthThenStartsTheVpn() throws Exception {
        VpnManagerActivity activity = Robolectric.buildActivity(VpnManagerActivity.class).setup().get();
        // When the screen opens, the status line already shows the network-state prefix.
        assertTrue(((TextView) activity.findViewById(R.id.tv_status)).getText().toString().startsWith("网络状态"));
        Switch vpnSwitch = activity.findViewById(R.id.sw_vpn);

        vpnSwitch.setChecked(true);
        // Turning the switch on while not authenticated shows the not-logged-in toast, and the
        // activity sets the switch back off.
        assertEquals("未登录，请先登录鉴权", ShadowToast.getTextOfLatestToast());
        assertFalse(vpnSwitch.isChecked());

        activity.findViewById(R.id.btn_auth).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("总流量"));
        // Figures are shown with two decimals; with no flow used yet, used is 0.00 and remaining
        // equals total.
        assertEquals("总流量:1024.00\n剩余流量:1024.00\n已使用流量:0.00", ShadowToast.getTextOfLatestToast());

        vpnSwitch.setChecked(true);
        assertEquals("正在开启", vpnSwitch.getText().toString());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VpnActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void buttonsReachTheServerAndTheLoginScreen() throws Exception {
        VpnManagerActivity activity = Robolectric.buildActivity(VpnManagerActivity.class).setup().get();
        activity.findViewById(R.id.btn_vpn_config).performClick();
        // This waits for any toast because the config toast has a variable ending, so only its
        // prefix is checked next.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("获取配置成功"));

        activity.findViewById(R.id.btn_vpn_use_state).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("总流量"));
        QueryVpnStateResponse.Data noEntries = new QueryVpnStateResponse.Data();
        noEntries.dataList = new ArrayList<>();
        // This calls the success handler directly with an empty list to reach the data-error
        // branch, since the server's use-state reply always carries one entry.
        activity.onVpnQuerySuccess(noEntries);
        assertEquals("vpn流量查询-数据异常", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_login_screen).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PluginLoginActivity.class.getName(), started.getComponent().getClassName());

        TextView status = activity.findViewById(R.id.tv_status);
        // On LOGIN_SUCCESS the status shows the message as passed; on LOGIN_FAIL it shows a fixed
        // failure text and drops the passed message.
        KeepLoginManager.getInstance().setLoginState(FlowLibConstants.LOGIN_SUCCESS, "心跳成功");
        assertEquals("心跳成功", status.getText().toString());
        KeepLoginManager.getInstance().setLoginState(FlowLibConstants.LOGIN_FAIL, "网络错误");
        assertEquals("心跳失败", status.getText().toString());
    }

    @Test
    public void aClosedScreenNoLongerFollowsTheVpnState() throws Exception {
        ActivityController<VpnManagerActivity> closed = Robolectric.buildActivity(VpnManagerActivity.class).setup();
        Switch vpnSwitch = closed.get().findViewById(R.id.sw_vpn);
        // The screen is fully destroyed before the broadcast, so its switch can no longer be
        // updated by it.
        closed.pause().stop().destroy();
        BroadCastUtils.notifyVpnState(app, 20009, "VPN启动成功");
        // Waiting until the contract reports state 20009 proves the broadcast was delivered, so
        // the unchanged switch is not just a slow update.
        waitFor(() -> ILibFlowContract.Factory.getInstance().getVpnState() == 20009);
        assertFalse(vpnSwitch.isChecked());
    }
}
