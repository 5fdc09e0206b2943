/*
 * Action strings that tag requests and broadcasts for starting and stopping the VPN and its
 * mobile-data, pre-mobile and local-service modes, and for reporting state changes and request
 * outcomes. Matching is by exact string value, so a sender and its receiver must use the same
 * constant.
 */
package com.sysaren.linkme.lib.bisflow.constant;

public class Actions {

    public static final String VPN_SERVICE_START = "action.vpn.start";
    public static final String VPN_MOBILE_DATA_START = "action.vpn.mobile.start";
    public static final String VPN_MOBILE_DATA_STOP = "action.vpn.mobile.stop";
    public static final String VPN_SERVICE_STOP = "action.vpn.stop";
    public static final String VPN_LOCAL_SERVICE_START = "action.vpn.local.start";
    public static final String VPN_LOCAL_SERVICE_STOP = "action.vpn.local.stop";

    public static final String VPN_PRE_MOBILE_START = "action.vpn.pre.mobile.start";
    public static final String VPN_PRE_MOBILE_STOP = "action.vpn.pre.mobile.stop";

    public static final String VPN_SERVICE_STATE_CHANGE = "action.vpn.state_change";
    public static final String VPN_NODE_STATE_CHANGE = "action.vpn.remote_node_error";
    /**
     * The only value in the Android system namespace. It equals the platform's SIM state change
     * broadcast action rather than one of this library's own action strings.
     */
    public static final String ACTION_SIM_STATE = "android.intent.action.SIM_STATE_CHANGED";

    public static final String ACTION_VPN_REQUEST_SUCCESS = "action.vpn.request.success";
    public static final String ACTION_VPN_REQUEST_FAIL = "action.vpn.request.fail";


}
