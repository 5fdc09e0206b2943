/*
 * Shared constants for login types and states, VPN types and start or state codes, message keys,
 * buffer and timer values, and proxy protocol names. Status codes are built from a base value plus
 * an offset: login states from LOGIN_BASE fall in 10002–10007 and VPN states from VPN_BASE fall in
 * 20002–20017, so the two families never overlap.
 */
package com.sysaren.linkme.lib.bisflow.constant;

public class FlowLibConstants {

    /**
     * The three login types take the consecutive values 1, 2 and 3.
     */
    public  static final int LOGIN_TYPE_BASE = 0x1;

    public  static final int LOGIN_TYPE_SILENT = 0x2;

    //短信验证码登录
    public  static final int LOGIN_TYPE_VERIFY_CODE = 0x3;

    /**
     * 0xFF keeps only the low eight bits of an int, that is, values 0 to 255.
     */
    public static final int SETTINGS_IDENTIFIER_MASK_DEFAULT = 0xFF;

    /**
     * 0x2712 is 10002 in decimal, and REQUEST_VPN_CODE further down is 0x2711, which is 10001.
     */
    public static final int REQUEST_LOGIN_CODE = 0x2712;

    /**
     * This field is not final, so the login codes derived from it are set when the class
     * initializes and are not compile-time constants. They therefore cannot serve as switch case
     * labels. Their values run from 10002 for LOGIN_IDLE to 10007 for LOGIN_TOKEN_NOT_FOUND.
     */
    public static int LOGIN_BASE = 10001;
    public static final int LOGIN_IDLE = LOGIN_BASE + 1; // 空闲状态
    public static final int LOGIN_FAIL = LOGIN_BASE + 2; // 登录失败
    public static final int LOGIN_SUCCESS = LOGIN_BASE + 3; // 登录成功
    public static final int LOGIN_OTHER_DEVICE = LOGIN_BASE + 4; //被其它设备踢出登录状态
    public static final int LOGIN_TOKEN_EXPIRED = LOGIN_BASE + 5; //本地token已过期
    public static final int LOGIN_TOKEN_NOT_FOUND = LOGIN_BASE + 6; //token已过期,token不存在
    /**
     * Not derived from LOGIN_BASE: it is the literal 5, outside the 10002–10007 login range.
     */
    public static final int LOGIN_JSESSIONID_EXPIRED = 5; //JSESSIONID已过期


    public static final int REQUEST_VPN_CODE = 0x2711;

    public static final String VPN_FINGER = "fingerprint";
    public static final String VPN_PACKAGE = "packagename";

    public static final String VPN_APP = "vpnapp2";
    public static final String VPN_GLOBAL = "vpn2";

    /**
     * VPN_TYPE is 2, the same value as VPN_TYPE_APPS.
     */
    public static final int VPN_TYPE = 2;
    public static final int VPN_TYPE_ALL = 1;   //全局
    public static final int VPN_TYPE_APPS = 2;  //分应用
    public static final int VPN_TYPE_GLOBAL = 3;

    //产品测试和生产环境的包名
    public static final String VPN_PACKAGE_APP_STG = "com.pingan.xunke.yingyongmianliu.test";
    public static final String VPN_PACKAGE_APP_PRD = "com.pingan.xunke.yingyongmianliu";

    public static final String VPN_PACKAGE_ALL_STG = "com.pingan.xunke.shoujimianliu.test";
    public static final String VPN_PACKAGE_ALL_PRD = "com.pingan.xunke.shoujimianliu";

    public static final String DEVICE_TYPE = "android";
    /**
     * Cipher name in algorithm-keysize-mode form: AES with a 256-bit key in CFB mode.
     */
    public static final String VPN_ENCRYPT_EAS_256 = "aes-256-cfb";
    public static final String ASCII = "ASCII";

    //VPN 启动 服务返回的错误状态
    public static final int VPN_BASE = 20001;
    public static final int VPN_AUTH = VPN_BASE + 1; // VPN 账号校验
    public static final int VPN_AUTH_FAIL = VPN_BASE + 2; // VPN 账号校验失败
    public static final int VPN_AUTH_SUCCESS = VPN_BASE + 3; // VPN 账号校验成功
    public static final int VPN_ACTIVE = VPN_BASE + 4; // VPN 数据包激活中
    /**
     * Offset 16 gives 20017, the highest code in the family, although it is listed among the
     * activation codes.
     */
    public static final int VPN_ACTIVE_FAIL = VPN_BASE + 16; // VPN 数据包激活失败中
    public static final int VPN_ACTIVE_SUCCESS = VPN_BASE + 5; // VPN 数据包激活成功

    //VPN 服务开启关闭状态
    public static final int VPN_STATE_START_FAIL = VPN_BASE + 6; //服务开启失败
    public static final int VPN_STATE_STARTING = VPN_BASE + 7; // 服务启动中
    public static final int VPN_STATE_RUNNING = VPN_BASE + 8; // 服务运行中
    public static final int VPN_STATE_STOPPING = VPN_BASE + 9; // 服务停止中
    public static final int VPN_STATE_STOP = VPN_BASE + 10; // 服务停止
    public static final int VPN_STATE_KILL = VPN_BASE + 11; // 服务停止
    public static final int VPN_STATE_START_CHECKNET_FAIL = VPN_BASE + 12; // 服务启动状态检测异常
    public static final int VPN_STATE_SYSTEM_AUTH_FAIL = VPN_BASE + 13; //系统未授权VPN
    public static final int VPN_STATE_LOCAL_SERVICE_SUCCESS = VPN_BASE + 14; //本地服务开启完成
    public static final int VPN_STATE_START_NO_IMPOWER = VPN_BASE + 15; //用户没有给应用vpn权限

    public static final int OVERLAY_PERMISSION_REQ_CODE = 14; // 检测androidM以上系统悬浮窗权限的请求标识

    //SDK中监听到应用外安装状态
    public static final String APP_ALREADY_INSTALL_ID = "app_already_install_id";
    public static final String APP_ALREADY_UNINSTALL_ID = "app_already_uninstall_id";

    //VPN启动结果
    public static final String VPN_START_SUCCESS = "VPN启动成功";
    public static final String VPN_UNAUTHORIZED = "用户未授权";

    /**
     * Keys under which node and VPN state, billing config, auth data, server address and ports,
     * descriptor and process id are passed. Both sides of an exchange must use the same string.
     */
    public static final String EXTRA_NODE_MSG = "node_state_msg";
    public static final String EXTRA_NODE_STATE = "node_state_code";
    public static final String EXTRA_VPN_CONFIG = "vpn_bill_config";
    public static final String EXTRA_VPN_AUTH_DATA = "vpn_auth_data"; //鉴权信息
    public static final String EXTRA_SERVER_IP = "serverIp";
    public static final String EXTRA_SERVER_PORT = "serverPort";
    public static final String EXTRA_LOCAL_PORT = "localPort";
    public static final String EXTRA_VPN_MSG = "vpn_state_msg";
    public static final String EXTRA_VPN_STATE = "vpn_state_code";
    public static final String EXTRA_FD = "fd";
    public static final String EXTRA_VPN_SERVICE = "vpnService";
    public static final String EXTRA_VPN_PID = "vpn_pid";

    /**
     * 4096. SEND_MSG_TIME_TASK below is 0x1000, the same number, and SEND_MSG_TIME_OVER is 0x1001,
     * which is 4097.
     */
    public static final int BUFFER_SIZE = 4096;
    public static final String CHARSET_UTF = "utf-8";
    public static final int SEND_MSG_TIME_OVER = 0x1001;
    public static final int SEND_MSG_TIME_TASK = 0x1000;

     //代理协议
    public static final String PROTOCOL_TYPE_FDN = "fdn";
    public static final String PROTOCOL_TYPE_SOCKS = "socks5";
 }
