/*
 * Numeric error codes grouped by source: client-level, proxy node, order platform, flow pool,
 * tunnel forwarding, UDP speed-up and device or network changes. Node codes 101–104 each have a
 * client counterpart in 1001–1004. convertErrorCode maps each node code to its client counterpart,
 * folds every node failure into NODE_ERROR, and returns any other code unchanged.
 */
package com.sysaren.linkme.lib.bisflow.constant;

import com.sysaren.linkme.lib.bisflow.utils.DLog;

/**
 * 节点异常码
 */
@SuppressWarnings("all")
public class ProxyErrorCode {

    /**
     * Client-level codes 1001–1006 have the same values as the constants in VpnStopState.
     */
    public static final int TOKEN_NOT_EXISTS = 1001; // 鉴权token不存在，需登录
    public static final int TOKEN_INVALIDATE = 1002; // 鉴权token无效，需登录
    public static final int TRAFFIC_EXCEED = 1003; // 流量已用完，提醒使用运营商流量
    public static final int TOKEN_EXPIRED = 1004; // 鉴权token过期，需登录
    public static final int NODE_ERROR = 1005; // 节点异常，请稍后重试
    public static final int NETWORK_IS_3G_WAP = 1006;// 3G/4G网络，且APN为WAP接入点

    /**
     * Node-side counterparts of 1001–1004. Each is its client code minus 900, and convertErrorCode
     * maps them one to one.
     */
    public static final int NODE_TOKEN_NOT_EXISTS = 101; // 鉴权token不存在，需登录
    public static final int NODE_TOKEN_ERROR = 102; // 鉴权token无效，需登录
    public static final int NODE_TRAFFIC_EXCEED = 103; // 流量已用完，提醒使用运营商流量
    public static final int NODE_TOKEN_EXPIRED = 104; // 鉴权token过期，需登录

    /**
     * =============== 节点异常 ===============
     */

    public static final int NODE_DB_ERROR = 201; // 数据库查询失败，需重登录
    public static final int NODE_PROXY_ERROR = 301; // 启用代理失败，需重登录或聚集
    public static final int NODE_ROAMING = 401; // 检测到流量在漫游,需提示用户

    /**
     * =============== 中台异常 ===============
     */
    public static final int OD_NOT_PAY = 2101; // 客户未支付订单，请提示其支付或取消
    public static final int OD_IN_ORDERING = 2102; // 当前客户正在下单中，请稍后重试
    public static final int OD_EFFECT = 2103; //客户存在多个在生效的有效订单，请先取消其中旧有效订单
    public static final int OD_FAIL = 2104; //客户订单下单失败，请重新下单
    public static final int OD_EXPIRED = 2105; //流量超时，请续费
    public static final int OD_FLOW_EXCEED = 2106; //流量已用完，请续费
    public static final int OD_CANCEL = 2107; // 订单被取消，请续费
    public static final int OD_CLOSED = 2108; //订单被关闭，请续费
    public static final int OD_FLOW_POOL_EXPIRED = 2121; // 流量池失效,请绑定平安账号
    public static final int OD_FLOW_POOL_DAY_EXCEED = 2122; // 流量使用完,请续费
    public static final int OD_FLOW_POOL_EXCEED = 2124; // 流量使用完,请续费

    /**
     * =============== 流量池异常 ===============
     */
    public static final int SOCKS_TOKEN_ERROR_EXPIRED = 2251; // token无效/过期,重新鉴权,或重新登录
    public static final int SOCKS_AUTH_ERROR = 2249; // 验证失败,重新登录
    public static final int SOCKS_ORDER_KEY_EXPIRED = 2248; // 订单不存在,或信息不一致，提示流量使用完，需续费
    public static final int SOCKS_VERSION_ERROR = 2250; // 版本不一致,提示版本升级
    public static final int SOCKS_ORDER_LOCKED = 2252; // 订单被锁定,请等待
    public static final int SOCKS_SYSTEM_ERROR = 2253; // 内部错误,重新连接
    public static final int SOCKS_ORDER_STATUS_ERROR = 2254; // 订单状态错误,请稍后重试
    public static final int SOCKS_UNKNOW_ERROR = 2255; // 未知,其他错误

    /**
     * =============== !流量池异常 ===============
     */


    /**
     * =============== TunnelForward Errors ===============
     */
    public static final int TF_SERVICE_ERROR = 3001; // 服务不可用
    public static final int TF_NOT_ALLOW = 3002; // 不允许连接
    public static final int TF_NET_UN_REACHABLE = 3003; // 网络不可用
    public static final int TF_HOST_UN_REACHABLE = 3004; // 主机不可用
    public static final int TF_CONNECT_RESET = 3005; // 连接被重置
    public static final int TF_TTL_EXPIRED = 3006; // TTL过期
    public static final int TF_CMD_UN_SUPPORT = 3007; // 命令不支持
    public static final int TF_ATYPE_UN_SUPPORT = 3008; // 地址类型不支持
    public static final int TF_AUTH_FAIL = 3009; // 鉴权失败
    public static final int TF_SECOND_AUTH_FAIL = 3010; // 继续收包进行鉴权失败
    /**
     * =============== !TunnelForward Errors ===============
     */


    /**
     * =============== UDP加速异常 ===============
     */
    public static final int SPEED_UDP_OVER_FLOW = 4001; // Notice: UDP加速流量已使用完毕

    /**
     * =============== !UDP加速异常 ===============
     */


    /**
     * =============== 其它异常 ===============
     */
    public static final int WIFI_CONNECTED = 4002; //WiFi 已连接
    public static final int SIM_STATE_CHANGE = 4003; //SIM卡状态变化
    public static final int WAP_NET_CONNECTED = 4004; //WAP网络已连接


    /**
     * Maps a code to its client-level form with a switch and logs the pair. Applying it twice
     * gives the same result as applying it once: every output is either a client code that reaches
     * the default branch or NODE_ERROR, which maps to itself.
     */
    public static int convertErrorCode(int code) {
        int result = code;
        // For example, 102 becomes 1002, 301 and 401 become 1005, and 2251 reaches the default
        // branch and stays 2251.
        switch (code) {
            case NODE_DB_ERROR:
            // NODE_ERROR is both a source and the target here, so an already-converted 1005 comes
            // back as 1005.
            case NODE_ERROR:
            case NODE_PROXY_ERROR:
            case NODE_ROAMING:
                //包含节点错误均返回节点异常
                result = ProxyErrorCode.NODE_ERROR;
                break;

            case NODE_TOKEN_NOT_EXISTS:
                //token不存在,1001
                result = ProxyErrorCode.TOKEN_NOT_EXISTS;
                break;

            case NODE_TOKEN_ERROR:
                //token长度异常,1002
                result = ProxyErrorCode.TOKEN_INVALIDATE;
                break;

            case NODE_TRAFFIC_EXCEED:
                //流量超限,1003
                result = ProxyErrorCode.TRAFFIC_EXCEED;
                break;

            case NODE_TOKEN_EXPIRED:
                //token过期,1004
                result = ProxyErrorCode.TOKEN_EXPIRED;
                break;

            // Every unlisted code is returned exactly as received. This includes 1001–1004 and all
            // order, pool, tunnel and UDP codes.
            default:
                result = code;
                break;
        }

        // Logs the input and the result, separated by a tab, on every call, including calls where
        // the code is unchanged.
        DLog.i("convertErrorCode " + code + "\t" + result);

        return result;
    }
}
