/*
 * Implements the SDK contract as a state machine around a separate VPN service. init registers a
 * receiver for state-change and remote-node-error broadcasts and starts a process monitor.
 * startVpn checks that auth data and config are present in VpnServiceManager, uploads pending
 * traffic records, then launches VpnActivity. Broadcasts received later update vpnState, drive the
 * stop and cleanup steps, and fan out to the registered listeners. Traffic rows are read from a
 * content provider, turned into signed billing entries and sent after a delay. The rows are
 * deleted only when an upload started by stopping the service returns "200".
 */
package com.sysaren.linkme.lib.bisflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sysaren.linkme.lib.bisflow.bean.TrafficData;
import com.sysaren.linkme.lib.bisflow.bean.VpnAuthData;
import com.sysaren.linkme.lib.bisflow.bean.VpnConfig;
import com.sysaren.linkme.lib.bisflow.config.AppGlobalConfig;
import com.sysaren.linkme.lib.bisflow.config.AppUrlConfig;
import com.sysaren.linkme.lib.bisflow.constant.FlowLibConstants;
import com.sysaren.linkme.lib.bisflow.constant.ProxyErrorCode;
import com.sysaren.linkme.lib.bisflow.fw.FWService;
import com.sysaren.linkme.lib.bisflow.fw.FWWindowManager;
import com.sysaren.linkme.lib.bisflow.manager.executor.TaskExecutor;
import com.sysaren.linkme.lib.bisflow.manager.vpn.VpnServiceManager;
import com.sysaren.linkme.lib.bisflow.monitor.VpnFileManager;
import com.sysaren.linkme.lib.bisflow.net.bill.FlowBillRequest;
import com.sysaren.linkme.lib.bisflow.net.bill.FlowBillResponse;
import com.sysaren.linkme.lib.bisflow.net.http.base.BaseResponse;
import com.sysaren.linkme.lib.bisflow.net.http.base.BaseStatus;
import com.sysaren.linkme.lib.bisflow.net.http.port.IRequestCallBack;
import com.sysaren.linkme.lib.bisflow.net.vpn.RemainFlowRequest;
import com.sysaren.linkme.lib.bisflow.net.vpn.RemainFlowResponse;
import com.sysaren.linkme.lib.bisflow.net.vpn.VpnStateReportRequest;
import com.sysaren.linkme.lib.bisflow.port.IVpnStateListener;
import com.sysaren.linkme.lib.bisflow.provider.VpnProviderConstant;
import com.sysaren.linkme.lib.bisflow.service.ShadowSocksVpnService;
import com.sysaren.linkme.lib.bisflow.ui.VpnActivity;
import com.sysaren.linkme.lib.bisflow.utils.BroadCastUtils;
import com.sysaren.linkme.lib.bisflow.utils.DLog;
import com.sysaren.linkme.lib.bisflow.utils.RSAUtils;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * 流量回家SDK具体实现
 *
 */

public class LibFlowContractImp implements ILibFlowContract {

    private static final Object lock = new Object();
    /**
     * Set by init and cleared by releaseResources. It keeps the receiver from being registered
     * twice and makes release a no-op before init.
     */
    private boolean         inited;
    /**
     * Set by release. While set, stopVpnService skips the upload, and the stop paths call
     * releaseResources, which clears it again.
     */
    private boolean         released;
    /**
     * Reason recorded by stopVpnWithMessage. It replaces the broadcast message when a STOP state
     * is later reported, and is cleared by startVpn and releaseResources.
     */
    private String          pendingStopMessage;
    /**
     * Null before init and after releaseResources. Everything that iterates it assumes init has
     * run.
     */
    private List<IVpnStateListener> listeners;
    private int vpnState    = FlowLibConstants.VPN_STATE_STOP;    // 已停止
    private int vpnPid;
    /**
     * -1 means no remote node error since the last startVpn. handleTrafficExceed and
     * shouldIgnoreState compare against it.
     */
    private int nodeErrorCode = -1;
    private VpnStateReceiver stateReceiver;
    private Context context;
    private boolean hintFloatWindow;
    /**
     * Static, so the counter is shared by all instances. A start only counts after the second
     * consecutive success broadcast.
     */
    private static int vpnStartCount = 0;    // 解决VPN启动成功会多次发送广播
    /**
     * Cleared by startVpn and by a repeated init.
     */
    private boolean userStopRequested = false; // 用户主动关闭VPN时置为true，用于过滤进程状态回调

    /** 远端节点错误信息 */
    private void notifyNodeErrorState(int nodeErrorCode, String msg) {
        DLog.i("notifyNodeErrorState : " + nodeErrorCode + "\t" + msg);
        for (IVpnStateListener listener : listeners) {
            listener.onNodeStateChange(nodeErrorCode, msg);
        }
    }

    /** 流量耗尽上报错误 */
    private void handleTrafficExceed(Intent intent) {
        DLog.i("handleTrafficExceed :: " + nodeErrorCode);
        // Reports only when the latest node error is one of the two exceed codes. It takes uid and
        // packageName from the same broadcast that carried the error.
        if (nodeErrorCode == ProxyErrorCode.OD_FLOW_EXCEED || nodeErrorCode == ProxyErrorCode.TRAFFIC_EXCEED) {
            VpnStateReportRequest vpnReport = new VpnStateReportRequest(new IRequestCallBack<BaseResponse>() {
                @Override
                public void onResponse(BaseStatus status, BaseResponse response) {
                    DLog.i("流量耗尽上报 : " + status + "\t" + response);
                }
            });
            vpnReport.uid = intent.getStringExtra("uid");
            vpnReport.packageName = intent.getStringExtra("packageName");
            vpnReport.status = "0";
            // 延迟上传
            TaskExecutor.getInstance().executeDelayed(vpnReport, 5000L);
        }
    }

    /**
     * 整合流量日志数据
     */
    private void assembleTrafficData(Cursor cursor, List<FlowBillRequest.FTInfo> tfInfo) {

        // Config and auth are fetched once for all rows. They must be non-null, which
        // uploadFlowData ensures through checkVpnParams before calling this.
        VpnConfig vpnConfig = VpnServiceManager.getInstance().getVpnConfig();
        VpnAuthData vpnAuthData = VpnServiceManager.getInstance().getAuthData();
        // Builds one FTInfo per provider row. Every entry shares the device, location and order
        // fields.
        while (cursor.moveToNext()) {
            int rxInd = cursor.getColumnIndex(VpnProviderConstant.TFColumns.RX);
            int txInd = cursor.getColumnIndex(VpnProviderConstant.TFColumns.TX);
            int pkInd = cursor.getColumnIndex(VpnProviderConstant.TFColumns.PN);
            int startTimeInd = cursor.getColumnIndex(VpnProviderConstant.TFColumns.ST);
            int openIdInd = cursor.getColumnIndex(VpnProviderConstant.TFColumns.OP);
            TrafficData data = new TrafficData();
            data.setStartTime(cursor.getLong(startTimeInd));
            data.setPackageName(cursor.getString(pkInd));
            data.setRx(cursor.getInt(rxInd));
            data.setTx(cursor.getInt(txInd));
            data.setOpenId(cursor.getString(openIdInd));
            FlowBillRequest.FTInfo ft = new FlowBillRequest.FTInfo();
            ft.carrier = vpnConfig.getCarrier();
            ft.lat = vpnConfig.getLat();
            ft.lng = vpnConfig.getLng();
            ft.openid = data.getOpenId();
            ft.diffTime = vpnConfig.getDiff();
            ft.version = vpnConfig.getVersion();
            ft.deviceId = vpnConfig.getDeviceId();
            ft.packageName = data.getPackageName();
            ft.upFlow = String.valueOf(data.getTx());
            ft.downFlow = String.valueOf(data.getRx());
            // Down is rx, up is tx, and freeFlow is their sum. For example, rx 300 and tx 200 give
            // downFlow "300", upFlow "200" and freeFlow "500".
            ft.freeFlow = String.valueOf(data.getRx() + data.getTx());
            ft.startTime = String.valueOf(data.getStartTime());
            ft.ffChannel = vpnAuthData.getOrderPlatform();
            // Upload time is in seconds, while the request timestamp in uploadFlowData is in
            // milliseconds.
            ft.uploadTime = Long.toString(System.currentTimeMillis() / 1000);
            ft.orderPackName = vpnAuthData.getPackageName();
            tfInfo.add(ft);
        }
        // The cursor is closed here, so the caller must not reuse it. Close failures are
        // swallowed.
        try {
            cursor.close();
        } catch (Exception e) {
        }
        DLog.i("assembleTrafficData tfInfo : " + tfInfo);
    }

    /** vpn状态改变 */
    private void notifyVpnState(String msg) {
        DLog.i("notifyVpnState : " + vpnState + "\t" + msg);
        // Sends the current vpnState, so callers must assign the new state before calling this.
        for (IVpnStateListener listener : listeners) {
            listener.onVpnStateChange(vpnState, msg);
        }
    }

    /** 上传流量数据 */
    private void uploadFlowData(final boolean needClear) {
        // Returns silently before init or while auth data or config is missing.
        if (!checkVpnParams()) {
            DLog.i("uploadFlowData :: is not Error ");
            return;
        }
        // Queries every row. A null cursor means the provider gave nothing, and nothing is
        // uploaded.
        Cursor cursor = context.getContentResolver().query(VpnProviderConstant.TFColumns.CONTENT_URI, null, null, null, null);
        if (cursor == null) {
            DLog.i("uploadFlowData :: cursor is null");
            return;
        }
        FlowBillRequest flowBill = new FlowBillRequest(new IRequestCallBack<FlowBillResponse>() {
            @Override
            public void onResponse(BaseStatus status, FlowBillResponse response) {
                DLog.i("status" + status + "\t" + response);
                // Rows are deleted only on header code "200" and only when needClear is set.
                // Otherwise they stay and are sent again on the next upload.
                if (response != null && response.header != null && "200".equals(response.header.code) && needClear) {
                    DLog.i("need clear contentProvider .... ");
                    clearTrafficProvider();
                }
            }
        });
        flowBill.timestamp =  String.valueOf(System.currentTimeMillis());
        flowBill.userSource = AppGlobalConfig.getUserSource();
        // The timestamp and nonce are the signature inputs, passed in that order.
        flowBill.nonce = RSAUtils.nonce(8);
        List<FlowBillRequest.FTInfo> ftInfo = new ArrayList<>();
        assembleTrafficData(cursor, ftInfo);
        Gson gson = new Gson();
        // An empty table sends no request at all.
        if (ftInfo.size() == 0) {
            DLog.i("nothing data need to upload ");
        } else {
            flowBill.json = gson.toJson(ftInfo);
            flowBill.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(ILibSecureContract.SingleKeyType.SDK_BILLING, new String[]{flowBill.timestamp, flowBill.nonce});
            TaskExecutor.getInstance().executeDelayed(flowBill, 8000L);
        }
    }

    /** 状态监听内容过滤 */
    private boolean shouldIgnoreState(int newState) {
        // After a user stop, a late RUNNING report from the service process would otherwise switch
        // the state back to running.
        if (userStopRequested && newState == FlowLibConstants.VPN_STATE_RUNNING) {
            DLog.i("用户调用关闭VPN，进程状态不需要通知用户");
            return true;
        }
        // Drops a state equal to the current one or to the last node error code. For example,
        // RUNNING arriving while vpnState is RUNNING causes no listener call.
        if (newState == vpnState || newState == nodeErrorCode) {
            return true;
        }
        return false;
    }

    /** 自己杀死vpn之后提醒 */
    private boolean handleKillVpnState(String msg) {
        // A KILL state stops the service and records msg as the stop reason without notifying
        // listeners now. A later STOP state is then reported with this message.
        if (FlowLibConstants.VPN_STATE_KILL == vpnState) {
            DLog.i("handleKillVpnState : " + msg);
            stopVpnWithMessage(msg);
            return true;
        }
        return false;
    }

    /** 启动进程监听 */
    private void startProcessMonitor() {
        // Creates and schedules a new monitor on each first-time init.
        VpnFileManager vpnFileManager = new VpnFileManager(context);
        vpnFileManager.schedule();
    }

    /** 处理停止状态 */
    private boolean handleStopState(String msg) {
        // These three start failures notify listeners with the failure state first. The state then
        // drops to STOP without a second notification.
        if (FlowLibConstants.VPN_STATE_START_FAIL == vpnState
                || FlowLibConstants.VPN_STATE_START_CHECKNET_FAIL == vpnState
                || FlowLibConstants.VPN_STATE_START_NO_IMPOWER == vpnState) {
            notifyVpnState(msg);
            // With no authorisation the service is not stopped, so no upload happens on this path.
            if (FlowLibConstants.VPN_STATE_START_NO_IMPOWER != vpnState) {
                stopVpnService();
            }
            vpnState = FlowLibConstants.VPN_STATE_STOP;
            return true;
        }
        return false;
    }

    /** 处理停止状态多余的回调 */
    private String resolveStopMessage(String msg) {
        // Only a STOP state is affected. It uses the recorded reason when there is one, and
        // finishes a teardown that release requested earlier.
        if (vpnState == FlowLibConstants.VPN_STATE_STOP) {
            DLog.i("vpnState is stop ::: stop vpn receiver and process monitor");
            if (!TextUtils.isEmpty(pendingStopMessage)) {
                msg = pendingStopMessage;
            }
            if (released) {
                releaseResources();
            }
        }
        return msg;
    }

    /** 处理一些挂起状态和重置某些状态 */
    private void resetPendingState() {
        pendingStopMessage = null;
        nodeErrorCode = -1;
    }

    /** 停止vpn服务 */
    private void stopVpnService() {
        Intent intent = new Intent(context, ShadowSocksVpnService.class);
        // The stop is sent as an action through startService.
        intent.setAction("action.vpn.stop");
        context.startService(intent);
        // release sets released before calling this, so leaving the app deletes nothing and
        // uploads nothing.
        if (!released) {
            uploadFlowData(true);
        }
    }

    /** 记录停止原因并停止vpn服务 */
    private void stopVpnWithMessage(String reason) {
        pendingStopMessage = reason;
        stopVpnService();
    }

    private boolean checkVpnParams() {
        // context is null until init, because init is the only place that assigns it.
        if (context == null) {
            DLog.e("params error call init(Context) first ,pls");
            return false;
        }
        if (!isVpnParamsSetuped()) {
            DLog.e("Builder's some params is null ,check pls");
            return false;
        }
        return true;
    }

    private void checkListenerRegistered() {
        // Only logs; callers still check listeners for null themselves.
        if (listeners == null) {
            DLog.e("add listener error ", new IllegalStateException("call Flow Lib error , do you have init this lib before!!"));
        }
    }

    /** 状态监听，只收持有本应用签名权限的发送方（本应用的各进程）的广播 */
    private void registerStateReceiver() {
        if (stateReceiver == null) {
            stateReceiver = new VpnStateReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.vpn.state_change");
        intentFilter.addAction("action.vpn.remote_node_error");
        // The permission argument limits which senders this receiver accepts. An existing receiver
        // object is reused.
        context.registerReceiver(stateReceiver, intentFilter, BroadCastUtils.receiverPermission(context), null);
    }

    /** 取消注册状态监听 */
    private void unregisterStateReceiver() {
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this must run once per registration.
        context.unregisterReceiver(stateReceiver);
    }

    private void releaseResources() {
        unregisterStateReceiver();
        // Resetting inited lets a later init register the receiver again and create a new listener
        // list.
        inited = false;
        released = false;
        pendingStopMessage = null;
        listeners.clear();
        listeners = null;
    }

    private void clearTrafficProvider() {
        // Deletes every row in the traffic table.
        int count = context.getContentResolver().delete(VpnProviderConstant.TFColumns.CONTENT_URI, null, null);
        DLog.i("clearVpnContentProvider :: " + count);
    }

    @Override
    public ILibFlowContract addVpnStateListener(IVpnStateListener listener) {
        checkListenerRegistered();
        DLog.i("addVpnStateListener ::: " + listener);
        // Before init, or after release, the listener is dropped silently and this is still
        // returned. Duplicates are detected with equals and skipped.
        if (listeners == null) {
            return this;
        } else if (listeners.contains(listener)) {
            DLog.w("this listener has registered !!!");
        } else {
            listeners.add(listener);
        }
        return this;
    }

    @Override
    public void closeFloatingWindow(Context context) {
        // Sent as a plain broadcast, with no permission, to whatever receiver handles this action.
        Intent intent = new Intent("floatWindowCLose_linkme");
        context.sendBroadcast(intent);
    }

    @Override
    public boolean getIsHintFw() {
        return hintFloatWindow;
    }

    @Override
    public VpnAuthData getVpnAuthData() {
        return VpnServiceManager.getInstance().getAuthData();
    }

    @Override
    public VpnConfig getVpnConfig() {
        return VpnServiceManager.getInstance().getVpnConfig();
    }

    @Override
    public String getVpnPackageName() {
        return AppUrlConfig.getVpnPackageForApps();
    }

    @Override
    public int getVpnState() {
        return vpnState;
    }

    @Override
    synchronized public ILibFlowContract init(Context context, String hostType) {
        // A repeated init only clears userStopRequested. The new context and hostType are ignored.
        if (inited) {
            userStopRequested = false;
            DLog.w("Flow Lib has inited ,need't call it multitudes !!!");
        } else {
            // Debug logging is off only when hostType is "prd".
            DLog.setDebug(!"prd".equals(hostType));
            DLog.w("FlowLib Lib init...");
            inited = true;
            // Holds the application context so that no Activity is kept alive. It must be set
            // before the receiver is registered and the monitor starts.
            this.context = context.getApplicationContext();
            listeners = new ArrayList<>();
            registerStateReceiver();
            startProcessMonitor();
        }
        return this;
    }

    public boolean isVpnParamsSetuped() {
        return VpnServiceManager.getInstance().getAuthData() != null && VpnServiceManager.getInstance().getVpnConfig() != null;
    }

    @Override
    public void openFloatingWindow(Context context) {
        FWWindowManager.getInstance().getSmallView(context.getApplicationContext()).register();
        Intent in = new Intent(context.getApplicationContext(), FWService.class);
        context.startService(in);
    }

    @Override
    public Observable<RemainFlowResponse> queryRemainFlow(final String jsessionId) {
        // Cold observable: a new request is built and executed for each subscription, and nothing
        // is sent before one.
        return Observable.create(new Observable.OnSubscribe<RemainFlowResponse>() {
            @Override
            public void call(final Subscriber<? super RemainFlowResponse> subscriber) {
                RemainFlowRequest remainFlowRequest = new RemainFlowRequest(new IRequestCallBack<RemainFlowResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, RemainFlowResponse response) {
                        // Responses that arrive after unsubscribing are dropped. A success emits
                        // one item and then completes.
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccess()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.error);
                            }
                        }
                    }
                });
                remainFlowRequest.jsessionid = jsessionId;
                remainFlowRequest.deviceType = FlowLibConstants.DEVICE_TYPE;
                remainFlowRequest.vpnType = FlowLibConstants.VPN_APP;
                remainFlowRequest.exec();
            }
        });
    }

    @Override
    public void release() {
        // Does nothing before init.
        if (!inited) {
            return;
        }
        // Set before stopVpnService so that this stop skips the upload.
        released = true;
        if (vpnState != FlowLibConstants.VPN_STATE_STOP) {
            DLog.i("VPN state is stop or stopping , needn't call stopVpn ");
            stopVpnService();
        }
        releaseResources();
    }

    @Override
    public void removeAllListener() {
        // Keeps the list object, so later adds still work.
        if (listeners != null) {
            listeners.clear();
        }
    }

    @Override
    public void removeStateListener(IVpnStateListener listener) {
        checkListenerRegistered();
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        } else {
            DLog.w("this listener not registered , so needn't remove");
        }
    }

    @Override
    public void setIsHintFw(boolean hintFw) {
        hintFloatWindow = hintFw;
    }

    @Override
    public ILibFlowContract setVpnAuthData(VpnAuthData authData) {
        // Auth data and config live in the VpnServiceManager singleton, not in this object.
        VpnServiceManager.getInstance().addAuthData(authData);
        return this;
    }

    @Override
    public ILibFlowContract setVpnConfig(VpnConfig vpnConfig) {
        VpnServiceManager.getInstance().setVpnConfig(vpnConfig);
        return this;
    }

    @Override
    public boolean startVpn() {
        DLog.i("startVpn ::: ");
        // Clears the previous stop reason and node error before every attempt.
        resetPendingState();
        // Only RUNNING blocks a start; a second call while STARTING goes through again.
        if (vpnState == FlowLibConstants.VPN_STATE_RUNNING) {
            DLog.i("VPN has Running ::: need start");
            return false;
        }
        // STARTING is set before validation. If validation fails the state reverts to STOP without
        // notifying listeners.
        vpnState = FlowLibConstants.VPN_STATE_STARTING;
        userStopRequested = false;
        if (!checkVpnParams()) {
            DLog.i("check params failed ");
            vpnState = FlowLibConstants.VPN_STATE_STOP;
            return false;
        }
        // Uploads pending rows but does not delete them.
        uploadFlowData(false);
        Intent intent = new Intent(context, VpnActivity.class);
        // NEW_TASK is required because context is the application context, not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // true means the activity was launched, not that the VPN is running.
        return true;
    }

    @Override
    public ILibFlowContract stopVpn() {
        ILibFlowContract libFlowContractImp;
        DLog.i("stopVpn :: ");
        // Acts only when the state is neither STOP nor STOPPING.
        if (vpnState != FlowLibConstants.VPN_STATE_STOP && vpnState != FlowLibConstants.VPN_STATE_STOPPING) {
            // Makes later RUNNING broadcasts be ignored until startVpn or a repeated init.
            userStopRequested = true;
            stopVpnService();
            // After release, resources are freed and null is returned instead of this.
            if (released) {
                releaseResources();
                libFlowContractImp = null;
            } else {
                // The state is set to STOP locally and listeners are told right away, before the
                // service reports back.
                vpnState = FlowLibConstants.VPN_STATE_STOP;
                libFlowContractImp = this;
                notifyVpnState("关闭VPN");
            }
        } else {
            DLog.i("VPN state is stop or stopping , needn't call stopVpn ");
            libFlowContractImp = this;
        }
        return libFlowContractImp;
    }

    /**
     * Registered with a null handler, so onReceive runs on the main thread.
     */
    class VpnStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                DLog.i("receive's action is null ");
                return;
            }
            if (action.equals("action.vpn.state_change")) {
                int stateCode = intent.getIntExtra(FlowLibConstants.EXTRA_VPN_STATE, -1);
                // The first success broadcast raises the counter to 1 and is dropped. The second
                // is turned into RUNNING with the start-success message and resets the counter.
                // Any other state also resets it.
                if (stateCode == FlowLibConstants.VPN_STATE_LOCAL_SERVICE_SUCCESS) {
                    vpnStartCount++;
                    if (vpnStartCount == 2) {
                        stateCode = FlowLibConstants.VPN_STATE_RUNNING;
                        intent.putExtra(FlowLibConstants.EXTRA_VPN_MSG, FlowLibConstants.VPN_START_SUCCESS);
                        vpnStartCount = 0;
                    } else {
                        return;
                    }
                } else {
                    vpnStartCount = 0;
                }
                if (!shouldIgnoreState(stateCode)) {
                    // The new state is stored before the helpers run, because they read vpnState.
                    vpnState = stateCode;
                    vpnPid = intent.getIntExtra(FlowLibConstants.EXTRA_VPN_PID, -1);
                    String msg = intent.getStringExtra(FlowLibConstants.EXTRA_VPN_MSG);
                    // KILL and the start-failure states are fully handled inside these helpers and
                    // skip the notification below.
                    if (handleKillVpnState(msg) || handleStopState(msg)) {
                        return;
                    }
                    msg = resolveStopMessage(msg);
                    notifyVpnState(msg);
                }
            } else if (action.equals("action.vpn.remote_node_error")) {
                int stateCode = intent.getIntExtra(FlowLibConstants.EXTRA_NODE_STATE, -1);
                String msg = intent.getStringExtra(FlowLibConstants.EXTRA_NODE_MSG);
                // The same filter applies here, so a node code equal to the current vpnState or to
                // the last node error is dropped.
                if (!shouldIgnoreState(stateCode)) {
                    nodeErrorCode = stateCode;
                    // The exceed report is queued before listeners hear about the error.
                    handleTrafficExceed(intent);
                    notifyNodeErrorState(stateCode, msg);
                }
            } else {
                DLog.e("unKnow action ::: " + action);
            }
        }
    }

}
