/*
 * Names the actions passed to recordAction; the logging implementation prints each one by its
 * constant name.
 */
package com.sysaren.linkme.lib.tracking.entity;

/**
 * 埋点类型
 */
public class DataRecordType {

    public enum Actions {
        FLOW_CLICK_FW_BT,
        FLOW_CLICK_FW_SHOW,
        FLOW_CN_NET_ERROR,
        FLOW_VPN_AUTH_FAIL,
        FLOW_VPN_AUTH_SUCCESS,
        FLOW_VPN_CHECK_NET,
        FLOW_VPN_DIVER_CHECK,
        FLOW_VPN_OTHER_APP,
        FLOW_VPN_UDP_TOTAL
    }
}
