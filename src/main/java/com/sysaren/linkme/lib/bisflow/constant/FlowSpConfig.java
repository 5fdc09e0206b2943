/*
 * String keys for stored flow settings. Because these are interface fields, each is implicitly
 * public static final. Lookups match on the string value, not the constant name, so changing a
 * value loses access to entries already saved under the old one.
 */
package com.sysaren.linkme.lib.bisflow.constant;

public interface FlowSpConfig {
    /**
     * Unlike the other fields, this value has no key_ prefix.
     */
    String FLOW_NAME_SHAREPRE = "flow_name_sharepre";
    String KEY_FLOW_ORDER_OBTAINFLOW = "key_flow_order_obtainflow";
    String KEY_FLOW_ORDER_STATE = "key_flow_order_state";
    String KEY_FLOW_REMAIN_MONTH = "key_flow_remain_moth";
    String KEY_APP_FLOW_REMAIN = "key_app_flow_remain";
    String UDP_ALERT_ENABLE = "key_udp_alert_enable";
    String UDP_ALERT_TIME = "key_udp_alert_times";
    String KEY_FREE_FLOW_APP_COUNTS = "key_free_flow_app_counts";
    String KEY_FW_SWITCH = "key_fw_switch";
    //剩余流量提醒
    String KEY_PA_FLOW_HAVE_BUY = "FLOW_HAVE_BUY";
    //主引导页面提醒
    String KEY_MAIN_OF_GUIDE = "key_key_main_of_guide";

    //联通流量套餐用语完跳转页面
    String KEY_NOT_OBTAIN_REDIRECT_NOTICE = "key_not_obtain_redirect_notice";

    /**
     * Paired with the notice key above it; the two DX keys further down follow the same notice and
     * URL pairing.
     */
    String KEY_NOT_OBTAIN_REDIRECT_URL = "key_not_obtain_redirect_url";

    //流量全局引导动画
    String KEY_IS_FIRST_PLAY_FLOW_GUID = "is_first_play_flow_guide";
    //电信商用页面提醒
    String KEY_DX_FLOW_USED_UP_REDIRECT_NOTICE = "key_dx_flow_used_up_redirect_notice";

    String KEY_DX_FLOW_USED_UP_REDIRECT_URL = "key_dx_flow_used_up_redirect_url";

    //通用全局文本引导语
    String KEY_FLOW_PAGE_NOTICE = "flowPageNotice";

    /**
     * Like flowPageNotice, this value has no key_ prefix, so not every key can be found by
     * searching for that prefix.
     */
    String KEY_FLOW_OPEN_VIDEO = "flow_open_video";

    //流量全局引导-视屏停留点
    String KEY_FLOW_GUID_VIDEO_POSITION = "video_view_video_position";

    //用户购买流量账单比对开关
    String KEY_BILL_CONFIG_ENABLE = "key_bill_config_enable";

    //用户购买流量账单比对误差值
    String KEY_BILL_CONFIG_DIFF = "key_bill_diff";

    //用户购买流量账单间隔时间
    String KEY_BILL_CONFIG_INTERVAL = "key_bill_interval";
 }
