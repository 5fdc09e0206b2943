/*
 * Periodically gathers per-app traffic totals and posts them as a signed billing request. run
 * alternates uploadTraffic with a sleep of intervalMillis while running is true, and stop clears
 * running and uploads once more so the last stretch is sent. Each upload reads
 * TrafficStatisticManager's map and builds one FTInfo per entry from VpnConfig device fields,
 * VpnAuthData order fields and the entry's counters. It then serializes the list with Gson, signs
 * timestamp and nonce, and hands the request to TaskExecutor. Auth data and config are captured
 * once in the constructor.
 */
package com.sysaren.linkme.lib.bisflow.service.task;

import com.google.gson.Gson;
import com.sysaren.linkme.lib.bisflow.bean.TrafficData;
import com.sysaren.linkme.lib.bisflow.bean.VpnAuthData;
import com.sysaren.linkme.lib.bisflow.bean.VpnConfig;
import com.sysaren.linkme.lib.bisflow.config.AppGlobalConfig;
import com.sysaren.linkme.lib.bisflow.manager.vpn.TrafficStatisticManager;
import com.sysaren.linkme.lib.bisflow.manager.vpn.VpnServiceManager;
import com.sysaren.linkme.lib.bisflow.net.bill.FlowBillRequest;
import com.sysaren.linkme.lib.bisflow.net.bill.FlowBillResponse;
import com.sysaren.linkme.lib.bisflow.net.http.base.BaseResponse;
import com.sysaren.linkme.lib.bisflow.net.http.base.BaseStatus;
import com.sysaren.linkme.lib.bisflow.net.http.port.IRequestCallBack;
import com.sysaren.linkme.lib.bisflow.service.LoopRunnable;
import com.sysaren.linkme.lib.bisflow.manager.executor.TaskExecutor;
import com.sysaren.linkme.lib.bisflow.utils.DLog;
import com.sysaren.linkme.lib.bisflow.utils.RSAUtils;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 用户流量聚合及上报
 */

public class BillUploadTask extends LoopRunnable {

    private VpnAuthData authData;
    private VpnConfig vpnConfig;

    /**
     * The constructor always replaces this default with the configured value.
     */
    private long intervalMillis = 3 * 60 * 1000;

    public BillUploadTask() {
        tag = "BillUploadTask ";// 设置prefix
        authData = VpnServiceManager.getInstance().getAuthData();
        vpnConfig = VpnServiceManager.getInstance().getVpnConfig();
        // The config holds minutes, e.g. "5" gives 5 * 60 * 1000 = 300000 ms.
        intervalMillis = Long.parseLong(vpnConfig.getUploadInterval()) * 60 * 1000;
    }

    private void uploadTraffic() {
        Collection<TrafficData> values = TrafficStatisticManager.getInstance().getTrafficMap().values();
        // Nothing is sent when the map is empty; this method never clears the map.
        if (values.isEmpty()) {
            DLog.i("nothing is need upload data is null ");
            return;
        }

        // The callback only logs the outcome, so a failed upload is not retried here.
        FlowBillRequest request = new FlowBillRequest(new IRequestCallBack() {
            @Override
            public void onResponse(BaseStatus status, BaseResponse data) {
                onFlowBillResponse(status, (FlowBillResponse) data);
            }

            public void onFlowBillResponse(BaseStatus status, FlowBillResponse data) {
                DLog.i("status" + status + "\t" + data);
            }
        });

        // The request timestamp is in milliseconds, while each entry's uploadTime below is in
        // seconds.
        request.timestamp = String.valueOf(System.currentTimeMillis());
        request.userSource = AppGlobalConfig.getUserSource();
        request.nonce = RSAUtils.nonce(8);

        List<FlowBillRequest.FTInfo> ftInfos = new ArrayList<>();
        for (TrafficData data : values) {
            DLog.i("BillUpload " + data);
            FlowBillRequest.FTInfo ftInfo = new FlowBillRequest.FTInfo();
            ftInfo.carrier = vpnConfig.getCarrier();
            ftInfo.lat = vpnConfig.getLat();
            ftInfo.lng = vpnConfig.getLng();
            ftInfo.openid = vpnConfig.getOpenid();
            ftInfo.diffTime = vpnConfig.getDiff();
            ftInfo.version = vpnConfig.getVersion();
            ftInfo.deviceId = vpnConfig.getDeviceId();

            ftInfo.packageName = data.getPackageName();
            ftInfo.upFlow = String.valueOf(data.getTx());
            ftInfo.downFlow = String.valueOf(data.getRx());
            // freeFlow is down plus up, e.g. rx 1200 and tx 300 give "1500".
            ftInfo.freeFlow = String.valueOf(data.getRx() + data.getTx());
            ftInfo.startTime = String.valueOf(data.getStartTime());
            ftInfo.ffChannel = authData.getOrderPlatform();
            ftInfo.uploadTime = Long.toString(System.currentTimeMillis() / 1000); //请求时间戳

            ftInfo.orderPackName = authData.getPackageName();

            ftInfos.add(ftInfo);
        }

        request.json = new Gson().toJson(ftInfos);
        // The signature covers only timestamp and nonce, so both must be set before this line.
        request.signature = ILibSecureContract.Factory.getSingleInstance().getSignature(ILibSecureContract.SingleKeyType.SDK_BILLING, new String[]{request.timestamp, request.nonce});
        TaskExecutor.getInstance().execute(request);
    }

    private void sleepInterval() {
        try {
            // An interrupt only cuts this sleep short; the loop carries on while running is true.
            Thread.sleep(intervalMillis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        super.stop();
        // run's loop stops only after its current sleep ends; the final upload here runs on the
        // thread calling stop.
        running = false;
        triggerUpload();
    }

    public void triggerUpload() {
        uploadTraffic();
    }

    @Override
    public void run() {
        // Uploads first and then sleeps, so one upload happens as soon as the task starts.
        while (running) {
            uploadTraffic();
            sleepInterval();
        }
    }
}
