/*
 * Parsed reply to the VPN-config request, with a nested Data object holding the DNS,
 * upload-interval and UDP-reminder settings.
 */
package com.sysaren.linkme.lib.bisflow.net.config;

import com.sysaren.linkme.lib.bisflow.net.http.base.BaseResponse;

import java.io.Serializable;

public class VpnConfigResponse extends BaseResponse {

    /**
     * Package-private, so Gson still fills it by reflection, but code outside this package cannot
     * read it.
     */
    Data data;

    @Override
    public String toString() {
        return "DfConfigResponse{" +
                "data=" + data +
                '}';
    }


    /**
     * Every value stays a string, so callers must parse the interval seconds and the threshold
     * bytes themselves.
     */
    public class Data implements Serializable {
        String dnsflag;                   // DNS标志，0=否，1=有
        String flowUploadInterval;        // 上传记录间隔秒数
        String udpRemindFlag;             // UDP联网提醒标志，0=否，1=有
        String udpRemindThreshold;        // UDP联网提醒阈值字节数

        @Override
        public String toString() {
            return "Data{" +
                    "dnsflag='" + dnsflag + '\'' +
                    ", flowUploadInterval='" + flowUploadInterval + '\'' +
                    ", udpRemindFlag='" + udpRemindFlag + '\'' +
                    ", udpRemindThreshold='" + udpRemindThreshold + '\'' +
                    '}';
        }
    }

}
