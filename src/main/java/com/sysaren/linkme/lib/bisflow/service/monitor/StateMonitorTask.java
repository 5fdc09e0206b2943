/*
 * Turns proxy error reports from a local socket, and system broadcasts about WiFi, APN and SIM
 * changes, into node-error and VPN-kill broadcasts. handleConnection parses socket messages and
 * maps each one to an app code. It drops repeated flow-exceeded orders and network errors, then
 * passes the rest to notifyNodeError. Broadcasts are examined on a new thread through RxJava, and
 * any resulting code is handled on the main thread. lastNotifiedCode is shared by both paths, so a
 * code is sent only when it differs from the last one sent by either path.
 */
package com.sysaren.linkme.lib.bisflow.service.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.sysaren.linkme.immutable.utils.AppUtil;
import com.sysaren.linkme.lib.bisflow.constant.FlowLibConstants;
import com.sysaren.linkme.lib.bisflow.constant.ProxyErrorCode;
import com.sysaren.linkme.lib.bisflow.manager.vpn.VpnServiceManager;
import com.sysaren.linkme.lib.bisflow.service.LocalSocketServer;
import com.sysaren.linkme.lib.bisflow.utils.AppUtils;
import com.sysaren.linkme.lib.bisflow.utils.BroadCastUtils;
import com.sysaren.linkme.lib.bisflow.utils.DLog;
import com.sysaren.linkme.lib.bisflow.utils.TraceUtils;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * DESC : 状态监控  主要是 错误/异常 状态 {@link ProxyErrorCode}
 */
public class StateMonitorTask extends LocalSocketServer {
    //当前的订单号
    private String orderNum = "0";
    //记录上一次发送通知的错误状态码
    private int lastNotifiedCode = 0;

    /**
     * Sets the socket path under the app data dir and takes the IMSI baseline that later SIM
     * events are compared with. It also names whichever thread runs this constructor and registers
     * stateReceiver.
     */
    public StateMonitorTask(Context context) {
        this.context = context;
        socketPath = this.context.getApplicationInfo().dataDir + "/vpn/flux_path";
        tag = "StateMonitorTask ";
        lastImsi = AppUtil.getImsiOfNetworking(this.context, VpnServiceManager.getInstance().getVpnConfig().getPhoneNum());
        Thread.currentThread().setName(tag);
        registerStateReceiver();
    }

    /**
     * Also unregisters the stateReceiver that the constructor registered.
     */
    @Override
    public void stop() {
        super.stop();
        context.unregisterReceiver(stateReceiver);
    }

    /**
     * Called only inside the broadcast worker thread, so the sleep does not block onReceive or the
     * main thread. An interrupt ends the wait early and is only logged.
     */
    private void pause(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException exception) {
            DLog.e("Exception ", exception);
        }
    }

    /**
     * Returns true for the two unreachable codes after recording a trace with the code and the IP.
     * The IP is null when the message had no third field. Messages handled here never reach
     * notifyNodeError.
     */
    private boolean handleNetError(int errorCode, String netIp) {
        if (errorCode == ProxyErrorCode.TF_HOST_UN_REACHABLE || errorCode == ProxyErrorCode.TF_NET_UN_REACHABLE) {
            DLog.i("notify : 网络错误 " + errorCode + "\t" + netIp);
            TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_CN_NET_ERROR, "code", String.valueOf(errorCode), "ip", netIp);
            return true;
        }
        return false;
    }

    /**
     * Sends a node-error broadcast and then a VPN-kill broadcast, but only when appCode differs
     * from the last code sent. For example, codes A, A, B send A and B, and the second A is
     * dropped. The second argument goes to both broadcasts, whether it is an order number from the
     * socket or message text from the receiver.
     */
    private void notifyNodeError(int appCode, String orderId) {
        DLog.d("notify : 节点错误 " + appCode + "\t" + orderId);
        if (lastNotifiedCode != appCode) {
            lastNotifiedCode = appCode;
            //通知节点错误
            BroadCastUtils.notifyNodeErrorState(context, appCode, orderId);
            BroadCastUtils.notifyVpnState(context, FlowLibConstants.VPN_STATE_KILL, orderId);
        } else {
            DLog.d("过滤重复错误码 : " + appCode);
        }
    }


    /**
     * These strings are the raw values of the SIM state change, CONNECTIVITY_ACTION and
     * WifiManager.NETWORK_STATE_CHANGED_ACTION, which onReceive compares against.
     */
    private void registerStateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        context.registerReceiver(stateReceiver, intentFilter);
    }

    /**
     * 记录上一次的imsi手机号状态
     */
    private String lastImsi;

    //注册广播处理网络状态改变
    BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Each broadcast builds its own Observable. Its source runs on a new thread, so the 8
            // s SIM wait stays off the main thread, and each emitted code is handled back on the
            // main thread.
            rx.Observable.create(new Observable.OnSubscribe<Integer>() {
                @Override
                public void call(Subscriber<? super Integer> subscriber) {
                    String action = intent.getAction();
                    DLog.i("onReceive :: " + action);
                    if (action == null) {
                        DLog.i("action is null ignore");
                        return;
                    }
                    // When both checks hold, one change emits two codes, WiFi and then WAP, and
                    // each passes through the duplicate check on its own.
                    if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) || action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        if (AppUtil.isWifiConnected(context)) {
                            //wifi 环境
                            subscriber.onNext(ProxyErrorCode.WIFI_CONNECTED);
                        }
                        if (AppUtils.isWap(context)) {
                            //wap 改变
                            subscriber.onNext(ProxyErrorCode.WAP_NET_CONNECTED);
                        }
                    }
                    if (action.equals("android.intent.action.SIM_STATE_CHANGED")) {
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        int simState = telephonyManager.getSimState();
                        DLog.i("sim state : " + simState);
                        // Only a SIM that has become READY is checked. After an 8000 ms wait, the
                        // IMSI is read again and compared with the constructor's baseline.
                        // lastImsi is never updated here, so every later READY event is compared
                        // with that same value.
                        if (simState == TelephonyManager.SIM_STATE_READY) {
                            pause(8000);
                            String phoneNumber = VpnServiceManager.getInstance().getVpnConfig().getPhoneNum();
                            String newImsi = AppUtil.getImsiOfNetworking(StateMonitorTask.this.context, phoneNumber);
                            DLog.i("old  " + lastImsi + "\t new " + newImsi);
                            //检查手机号是否更新
                            if (!lastImsi.equals(newImsi)) {
                                subscriber.onNext(ProxyErrorCode.SIM_STATE_CHANGE);
                            }
                        }
                    }
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer code) {
                    // Drops a code equal to the last one sent before any message is built;
                    // notifyNodeError repeats this check.
                    if (lastNotifiedCode == code) {
                        DLog.i("has notified state : " + code);
                        return;
                    }
                    switch (code) {
                        case ProxyErrorCode.SIM_STATE_CHANGE: {
                            // The text includes the configured phone number and is passed as the
                            // second argument to notifyNodeError.
                            String notifyStr = String.format("您的网络有变化,畅连加速已关闭,请使用 %s 联网后重新开启", VpnServiceManager.getInstance().getVpnConfig().getPhoneNum());
                            notifyNodeError(ProxyErrorCode.SIM_STATE_CHANGE, notifyStr);
                            break;
                        }
                        case ProxyErrorCode.WIFI_CONNECTED: {
                            notifyNodeError(ProxyErrorCode.WIFI_CONNECTED, "您已连上WiFi,畅连加速已暂停使用,没有WiFi的时候记得回来开启畅连加速哦");
                            break;
                        }
                        case ProxyErrorCode.WAP_NET_CONNECTED: {
                            final String wapNotify = "您的手机网络接入点（APN）已修改为WAP类型,无法使用畅连加速,如需使用畅连加速,请将网络接入点（APN）修改为NET类型后重试。";
                            notifyNodeError(ProxyErrorCode.WAP_NET_CONNECTED, wapNotify);
                            break;
                        }
                        default:
                    }
                }
            });
        }
    };

    /**
     * 检查是否重复订单状态
     *
     * @return true 已经通知 false 否
     */
    private boolean isOrderAlreadyNotified(int errorCode, String orderNum) {
        // Only flow-exceeded codes are filtered. The first report for an order stores its number
        // and passes, and a repeat with the same number is dropped. For example, orders 7, 7, 8
        // give pass, drop, pass. Because orderNum starts as "0", an order numbered 0 is dropped on
        // its first report. Other codes return false and leave orderNum unchanged.
        boolean isFlowExceeded = errorCode == ProxyErrorCode.TRAFFIC_EXCEED || errorCode == ProxyErrorCode.OD_FLOW_EXCEED;
        if (isFlowExceeded) {
            //过滤重复消息
            if (this.orderNum.equals(orderNum)) {
                return true;
            }
            DLog.d("notify 流量超标orderNum :  " + orderNum);
            this.orderNum = orderNum;
            return false;
        }
        return false;
    }

    //协议为 : 错误流量原因|订单号|ip
    @Override
    protected void handleConnection(InputStream in, OutputStream out) throws IOException {
        // Reads until the peer closes the stream. Each read is treated as one message, cut at its
        // first 0 byte.
        byte[] data = new byte[FlowLibConstants.BUFFER_SIZE];
        while (in.read(data) != -1) {
            String flowInfo = new String(data, FlowLibConstants.ASCII);
            flowInfo = flowInfo.substring(0, flowInfo.indexOf(0));
            DLog.d("read : " + flowInfo);
            String[] dataArr = flowInfo.split("\\|");
            // For example, the message "5|100" gives error code 5, order number 100 and a null
            // netIp.
            int errorCode = Integer.parseInt(dataArr[0]);
            String orderNum = dataArr[1];
            String netIp = null;
            if (dataArr.length > 2) {
                netIp = dataArr[2];
            }
            //转换为对应的app错误码
            int appCode = ProxyErrorCode.convertErrorCode(errorCode);
            //判断是否重复
            if (isOrderAlreadyNotified(appCode, orderNum)) {
                // Skips only this message; the connection keeps being read. The same applies to
                // the network-error case below.
                continue;
            }
            //判断是否网络错误
            if (handleNetError(appCode, netIp)) {
                continue;
            }
            // Reached only by codes that are neither a repeated flow-exceeded order nor a network
            // error.
            notifyNodeError(appCode, orderNum);
        }
    }

}
