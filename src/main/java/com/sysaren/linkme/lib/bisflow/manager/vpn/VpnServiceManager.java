/*
 * Holds the auth data per package and the VPN config, and starts and stops a session's local
 * pieces, all run on TaskExecutor. startLocalService loads the order parameters, starts six local
 * socket servers and two local processes, and broadcasts the running state. It then starts a
 * network check loop and three looping monitor tasks. The check loop polls connectivity and the
 * traffic map of TrafficStatisticManager until traffic is seen or three checks fail, and on
 * failure it broadcasts a failure state. stopLocalServices stops and clears the three task lists,
 * and init must be called before startLocalService so that broadcasts and tasks get a context.
 */
package com.sysaren.linkme.lib.bisflow.manager.vpn;

import android.content.Context;
import android.text.TextUtils;

import com.sysaren.linkme.lib.bisflow.bean.TrafficData;
import com.sysaren.linkme.lib.bisflow.bean.VpnAuthData;
import com.sysaren.linkme.lib.bisflow.bean.VpnConfig;
import com.sysaren.linkme.lib.bisflow.config.AppUrlConfig;
import com.sysaren.linkme.lib.bisflow.constant.FlowLibConstants;
import com.sysaren.linkme.lib.bisflow.manager.executor.TaskExecutor;
import com.sysaren.linkme.lib.bisflow.monitor.LocalProcessRunner;
import com.sysaren.linkme.lib.bisflow.monitor.process.ShadowsocksProcess;
import com.sysaren.linkme.lib.bisflow.monitor.process.Tun2SocksProcess;
import com.sysaren.linkme.lib.bisflow.service.LocalSocketServer;
import com.sysaren.linkme.lib.bisflow.service.LoopRunnable;
import com.sysaren.linkme.lib.bisflow.service.ShadowSocksVpnService;
import com.sysaren.linkme.lib.bisflow.service.monitor.OrderMonitorTcpTask;
import com.sysaren.linkme.lib.bisflow.service.monitor.OrderMonitorUdpTask;
import com.sysaren.linkme.lib.bisflow.service.monitor.ProtectTcpTask;
import com.sysaren.linkme.lib.bisflow.service.monitor.ProtectUdpTask;
import com.sysaren.linkme.lib.bisflow.service.monitor.StateMonitorTask;
import com.sysaren.linkme.lib.bisflow.service.monitor.TrafficMonitorTask;
import com.sysaren.linkme.lib.bisflow.service.task.BillUploadTask;
import com.sysaren.linkme.lib.bisflow.service.task.NetWorkMonitorTask;
import com.sysaren.linkme.lib.bisflow.service.task.ProcessMonitorTask;
import com.sysaren.linkme.lib.bisflow.utils.BroadCastUtils;
import com.sysaren.linkme.lib.bisflow.utils.DLog;
import com.sysaren.linkme.lib.bisflow.utils.NetworkUtils;
import com.sysaren.linkme.lib.bisflow.utils.TraceUtils;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class VpnServiceManager {

    private static volatile VpnServiceManager instance;

    private Context context;

    /**
     * Keyed by the package name from the auth data; a second entry for the same package replaces
     * the first.
     */
    private Map<String, VpnAuthData> authDataMap; 

    private VpnConfig vpnConfig;

    private List<LocalSocketServer> localSocketTasks;

    private List<LocalProcessRunner> localProcesses;

    private List<LoopRunnable> monitorTasks;

    /**
     * One runnable is reused at every session start. Its fields persist between runs and are reset
     * at the top of run.
     */
    private Runnable monitorRunnable = new Runnable() {

        // Set back to true at each run, so the runnable monitors every session it is executed for.
        boolean monitoring = true;

        // Counts failed checks in the current run; the loop ends once the count passes 2.
        private int count = 0;

        @Override
        public void run() {
            monitoring = true;
            count = 0;
            while (monitoring) {
                // Each pass waits 3 seconds first, so the first check comes 3 seconds after the
                // start.
                sleepQuietly(3000);
                boolean trafficError = false;
                try {
                    CountDownLatch countDownLatch = new CountDownLatch(1);
                    boolean success = NetworkUtils.checkNet(countDownLatch);
                    // Waits at most 8 seconds for checkNet to count the latch down, then goes on
                    // whether or not it did.
                    countDownLatch.await(8L, TimeUnit.SECONDS);
                    if (success) {
                        TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_VPN_CHECK_NET,"result","ok");
                        Map<String, TrafficData> trafficMap = TrafficStatisticManager.getInstance().getTrafficMap();
                        // The network is up but nothing has been recorded yet, so this counts as a
                        // traffic failure. The count++ inside the log message is what advances the
                        // counter.
                        if (trafficMap.isEmpty()) {
                            trafficError = true;
                            DLog.i("AuthDataManager\t流量监测失败:::" + count++);
                        }else{
                            TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_VPN_DIVER_CHECK,"result","ok");
                            // Success ends the loop without broadcasting any state.
                            monitoring = false;//停止监测
                        }
                    } else {
                        DLog.i("AuthDataManager\tcheckBaidu 失败::: " + count++);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on the third failure. trafficError belongs only to the current pass, so
                    // the failure recorded is the one from the last pass. Example: a net failure,
                    // then an empty map, then a net failure give counts 1, 2 and 3 and record the
                    // net-check failure, while three empty-map passes record the traffic failure.
                    if (count > 2) {
                        count = 0;
                        monitoring = false;
                        if(trafficError){
                            TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_VPN_DIVER_CHECK,"result","fail");
                        }else{
                            TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_VPN_CHECK_NET,"result","fail","msg","网络检测失败");
                        }
                        BroadCastUtils.notifyVpnState(context, FlowLibConstants.VPN_STATE_START_CHECKNET_FAIL, "网络监测失败：不能上网");
                    }
                }
            }
        }


    };

    private VpnServiceManager() {
        authDataMap = new HashMap<>();
        localSocketTasks = new ArrayList<>();
        localProcesses = new ArrayList<>();
        monitorTasks = new ArrayList<>();
    }

    /**
     * Both processes receive socksSocketPort. Tun2Socks also receives the tun descriptor.
     */
    private void createLocalProcesses(int socksSocketPort, int tunFd) {
        localProcesses.add(new ShadowsocksProcess(context, socksSocketPort));
        localProcesses.add(new Tun2SocksProcess(context, socksSocketPort, tunFd));
        startLocalProcesses();
    }

    /**
     * An interrupt ends the sleep early and is only printed; the caller goes on as if the full
     * time had passed.
     */
    private void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs auth data with a numeric port. A null getAuthData() throws NullPointerException and a
     * non-numeric port throws NumberFormatException, by which time the earlier steps of
     * startLocalService have already run.
     */
    private void createMonitorTasks(ShadowSocksVpnService service) {
        VpnAuthData authData = getAuthData();
        String host = authData.getIp();
        int port = Integer.parseInt(authData.getPort());
        monitorTasks.add(new NetWorkMonitorTask(service, host, port));
        monitorTasks.add(new BillUploadTask());
        monitorTasks.add(new ProcessMonitorTask(context));
        startMonitorTasks();
    }

    private void createLocalSocketTasks(ShadowSocksVpnService service) {
        localSocketTasks.add(new OrderMonitorTcpTask(context));
        localSocketTasks.add(new OrderMonitorUdpTask(context));
        localSocketTasks.add(new StateMonitorTask(context));
        localSocketTasks.add(new ProtectTcpTask(context, service));
        localSocketTasks.add(new ProtectUdpTask(context, service));
        localSocketTasks.add(new TrafficMonitorTask(context));
        startLocalSocketTasks();
    }

    /**
     * start() is called on each task before it is handed to the executor, and the loop pauses 30
     * ms after each one, so six tasks add about 180 ms to startLocalService.
     */
    private void startLocalSocketTasks() {
        for (LocalSocketServer task : localSocketTasks) {
            task.start();
            TaskExecutor.getInstance().execute(task);
            sleepQuietly(30);
        }
    }

    /**
     * Unlike the other two lists, processes are only submitted, with no start() call.
     */
    private void startLocalProcesses() {
        for (LocalProcessRunner process : this.localProcesses) {
            TaskExecutor.getInstance().execute(process);
        }
    }

    private void startMonitorTasks() {
        for (LoopRunnable task : monitorTasks) {
            task.start();
            TaskExecutor.getInstance().execute(task);
        }
    }

    /**
     * initParams runs on the executor, so it may still be running when the socket tasks below
     * start.
     */
    private void initTrafficStatistics() {
        OrderParamManager orderParamManager = OrderParamManager.getInstance();
        orderParamManager.init(context);
        TaskExecutor.getInstance().execute(orderParamManager);
    }

    public static VpnServiceManager getInstance() {
        if (instance == null) {
            synchronized (VpnServiceManager.class) {
                if (instance == null) {
                    instance = new VpnServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * monitorRunnable is kept in no list, so stopLocalServices does not stop it; it ends only on
     * success or after three failures.
     */
    private void registerNetworkMonitor() {
        TaskExecutor.getInstance().execute(monitorRunnable);
    }

    /**
     * A null argument is logged and ignored.
     */
    public void addAuthData(VpnAuthData data) {
        if (data == null) {
            DLog.i("AuthDataManager\taddAuthData error data is null");
            return;
        }
        DLog.i("AuthDataManager\taddAuthData " + data);
        String pkgName = data.getPackageName();
        authDataMap.put(pkgName, data);
    }

    public Map<String, VpnAuthData> getAllAuthData() {
        return authDataMap;
    }

    /**
     * @return the first stored auth data, or null if there is none
     */
    public VpnAuthData getAuthData() {
        // With several entries, the one returned follows HashMap iteration order, which is not
        // insertion order.
        if (authDataMap.isEmpty()) {
            return null;
        }
        Set<String> keys = authDataMap.keySet();
        for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            return authDataMap.get(key);
        }
        return null;
    }

    public VpnAuthData getAuthData(String name) {
        return authDataMap.get(name);
    }

    public VpnConfig getVpnConfig() {
        return vpnConfig;
    }

    /**
     * Keeps the application context, which lives as long as the process, instead of the caller's
     * context.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void removeAuthData() {
        if (authDataMap != null) {
            authDataMap.clear();
        }
    }

    public void setVpnConfig(VpnConfig vpnConfig) {
        DLog.i("AuthDataManager\tsetVpnConfig :: " + vpnConfig);
        this.vpnConfig = vpnConfig;
        // A null config throws here. An empty check URL leaves the one already in AppUrlConfig
        // unchanged.
        if (!TextUtils.isEmpty(vpnConfig.getCheckNetUrl())) {
            AppUrlConfig.setCheckNetUrl(vpnConfig.getCheckNetUrl());
        }
    }

    /**
     * Order matters. The order parameters start first and read getAuthData(), so auth data must be
     * added before this call. stopLocalServices empties the lists, so a later call starts only its
     * own entries.
     */
    public void startLocalService(ShadowSocksVpnService service, int socksSocketPort, int tunFd) {
        initTrafficStatistics();//参数
        createLocalSocketTasks(service);//本地操作
        createLocalProcesses(socksSocketPort, tunFd);//进程启动
        // The running state is broadcast before any network check; a later check failure is
        // broadcast by monitorRunnable.
        BroadCastUtils.notifyVpnState(context, FlowLibConstants.VPN_STATE_RUNNING, "VPN启动成功");

        registerNetworkMonitor();
        createMonitorTasks(service);
    }

    /**
     * Stops monitors, then socket tasks, then processes, and clears each list.
     */
    public void stopLocalServices() {
        DLog.i("AuthDataManager\tstopLocalServices ::: ");

        if (monitorTasks != null && !monitorTasks.isEmpty()) {
            for (LoopRunnable r : monitorTasks) {
                r.stop();
            }
            monitorTasks.clear();
        } else {
            DLog.i("AuthDataManager\tstopLocalServices ::: mLocalMonitorTaskList is null or empty");
        }

        if (localSocketTasks != null && !localSocketTasks.isEmpty()) {
            for (LocalSocketServer r : localSocketTasks) {
                r.stop();
            }
            localSocketTasks.clear();

        } else {
            DLog.i("AuthDataManager\tstopLocalServices ::: mLocalSocketList is null or empty");
        }

        if (localProcesses != null && !localProcesses.isEmpty()) {
            for (LocalProcessRunner r : localProcesses) {
                r.stop();
            }
            localProcesses.clear();
        } else {
            DLog.i("AuthDataManager\tstopLocalServices ::: mALocalProcessList is null or empty");
        }
    }
}
