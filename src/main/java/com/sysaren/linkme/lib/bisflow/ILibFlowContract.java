/*
 * Defines the public entry point of the flow SDK. Its setters return the same object so calls can
 * be chained, and the nested Factory hands out one shared LibFlowContractImp. Callers call init
 * with a context before adding listeners or starting the VPN, and call release when leaving the
 * app.
 */
package com.sysaren.linkme.lib.bisflow;

import android.content.Context;
import android.support.annotation.Keep;

import com.sysaren.linkme.lib.bisflow.bean.VpnAuthData;
import com.sysaren.linkme.lib.bisflow.bean.VpnConfig;
import com.sysaren.linkme.lib.bisflow.net.vpn.RemainFlowResponse;
import com.sysaren.linkme.lib.bisflow.port.IVpnStateListener;

import rx.Observable;

/**
 * 流量回家SDK 定义 对外接口
 *
 */

public interface ILibFlowContract {

    /** 添加vpn状态监听，好在合适的地方remove */
    ILibFlowContract addVpnStateListener(IVpnStateListener listener);

    /** 关闭悬浮窗 */
    void closeFloatingWindow(Context context);

    /** 是否提示免流小悬浮窗 */
    boolean getIsHintFw();

    /** 获取vpn鉴权数据 */
    VpnAuthData getVpnAuthData();

    /** 获取VPNConfig */
    VpnConfig getVpnConfig();

    /** 获取vpn 包名 */
    String getVpnPackageName();

    /** 获取vpn的状态 */
    int getVpnState();

    /** 在app的Application初始化 初始化，只做初始化不会进行下一步操作 */
    ILibFlowContract init(Context context, String hostType);

    /** 打开悬浮窗 */
    void openFloatingWindow(Context context);

    /** 查询免流流量余额 */
    Observable<RemainFlowResponse> queryRemainFlow(String jsessionId);

    /** 退出app，需要关闭的时候调用,如果vpn在运行状态会关闭vpn，并且释放资源 */
    void release();

    /** 清空添加的listener */
    void removeAllListener();

    /** 移除vpn状态监听，好在合适的地方remove即可，如Activity销毁的时候remove */
    void removeStateListener(IVpnStateListener listener);

    /** 是否提示免流小悬浮窗 */
    void setIsHintFw(boolean hintFw);

    /** 设置vpn鉴权数据 */
    ILibFlowContract setVpnAuthData(VpnAuthData authData);

    /** 设置VPNConfig */
    ILibFlowContract setVpnConfig(VpnConfig vpnConfig);

    /** 启动vpn ,*缺少必须参数不会成功* */
    boolean startVpn();

    /** 关闭vpn */
    ILibFlowContract stopVpn();

    /** 创建外部调用实例 */
    @Keep
    class Factory {

        /**
         * volatile, so a thread that reads a non-null reference also sees a fully constructed
         * instance under the double-checked locking below.
         */
        static volatile LibFlowContractImp ourInstance;
        static final Object lock = new Object();

        /** 调用此方即可 */
        public static LibFlowContractImp getInstance() {
            // The outer check skips the lock once the instance exists. The inner check stops two
            // threads that both saw null from each creating an instance.
            if (ourInstance == null) {
                synchronized (lock) {
                    if (ourInstance == null) {
                        ourInstance = new LibFlowContractImp();
                    }
                }
            }
            return ourInstance;
        }
    }

}
