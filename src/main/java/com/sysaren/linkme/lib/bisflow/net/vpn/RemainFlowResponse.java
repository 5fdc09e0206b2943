/*
 * Reply for the remaining-flow query; data is a single VPNDetail holding used, total and remaining
 * flow as strings, plus redirect notices and URLs for the not-obtained and used-up cases.
 */
package com.sysaren.linkme.lib.bisflow.net.vpn;

import android.support.annotation.Keep;

import com.sysaren.linkme.lib.bisflow.net.http.base.BaseResponse;

public class RemainFlowResponse extends BaseResponse {


    private static final long serialVersionUID = 6827858392711818825L;

    /**
     * As a non-static inner class, each VPNDetail instance holds a reference to an enclosing
     * RemainFlowResponse; toString prints only the three flow figures.
     */
    @Keep
    public class VPNDetail {

        public boolean obtainRecordExist;
        public String remainingFlow;
        public String totalFlow;
        public String usedFlow;

        public String dxNotObtainRedirectNotice;
         public String dxNotObtainRedirectUrl;

         public String dxFlowUsedUpRedirectNotice;
         public String dxFlowUsedUpRedirectUrl;

        @Override
        public String toString() {
            return "VPNDetail{" +
                    "totalFlow='" + totalFlow + '\'' +
                    ", usedFlow='" + usedFlow + '\'' +
                    ", remainingFlow='" + remainingFlow + '\'' +
                    '}';
        }
    }

    public VPNDetail data;
}
