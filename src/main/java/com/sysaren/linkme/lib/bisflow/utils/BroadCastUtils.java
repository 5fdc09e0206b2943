/*
 * Sends the VPN SDK's status broadcasts as Intents pinned to the app's own package, each carrying
 * an int code and a message under keys specific to its action. It also builds the package-scoped
 * permission name. Each send logs the Intent and its extras through DLog before dispatch.
 */
package com.sysaren.linkme.lib.bisflow.utils;

import android.content.Context;
import android.content.Intent;

import com.sysaren.linkme.lib.bisflow.constant.ProxyErrorCode;
import com.sysaren.linkme.lib.bisflow.manager.vpn.VpnServiceManager;

public class BroadCastUtils {
    /**
     * The signature permission, declared in the manifest, that the senders of the SDK's own
     * broadcasts must hold for its receivers to take them.
     */
    public static String receiverPermission(Context context) {
        // The name comes from the package name, so each host app gets its own string; for example,
        // package com.example.app gives com.example.app.permission.VPN_STATE.
        return context.getPackageName() + ".permission.VPN_STATE";
    }

    /**
     * 发送远程节点错误状态广播
     *
     * @param context
     */
    public static void notifyNodeErrorState(Context context, int state, String msg) {
        Intent intent = new Intent("action.vpn.remote_node_error");
        // setPackage limits delivery to receivers inside this same package.
        intent.setPackage(context.getPackageName());
        intent.putExtra("node_state_code", state);
        intent.putExtra("node_state_msg", msg);
        // Only the two traffic-limit codes read the uid and package name from the
        // VpnServiceManager singleton, so its VPN config and auth data must already be set before
        // either code is sent.
        if (state == ProxyErrorCode.TRAFFIC_EXCEED || state == ProxyErrorCode.OD_FLOW_EXCEED) {
            // attach the uid and package name for these node errors
            String uid = VpnServiceManager.getInstance().getVpnConfig().getUid();
            String packageName = VpnServiceManager.getInstance().getAuthData().getPackageName();
            intent.putExtra("uid", uid);
            intent.putExtra("packageName", packageName);
        }
        DLog.i("notifyNodeErrorState " + intent.toString()+"\t"+intent.getExtras().toString());
        context.sendBroadcast(intent);
    }

    public static void notifyVpnState(Context context, int state, String msg) {
        Intent intent = new Intent("action.vpn.state_change");
        intent.setPackage(context.getPackageName());
        intent.putExtra("vpn_state_code", state);
        intent.putExtra("vpn_state_msg", msg);
        // The sender's process id lets a receiver tell which process reported the state.
        intent.putExtra("vpn_pid", android.os.Process.myPid());
        DLog.i("notifyVpnState "+intent.toString()+"\t"+intent.getExtras().toString());
        context.sendBroadcast(intent);
    }
}
