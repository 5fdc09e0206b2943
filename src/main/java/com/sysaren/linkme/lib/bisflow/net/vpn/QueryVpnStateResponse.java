/*
 * Reply for the VPN usage-state query: data holds a list of per-type VPNDetail entries and a
 * boolean obtainRecordExist flag. VPNDetail and Data both extend BaseResponse, so each level
 * carries its own code and msg.
 */
package com.sysaren.linkme.lib.bisflow.net.vpn;

import com.sysaren.linkme.lib.bisflow.net.http.base.BaseResponse;

import java.util.ArrayList;

public class QueryVpnStateResponse extends BaseResponse {


        private static final long serialVersionUID = -3159617637663758543L;

    public static class VPNDetail extends BaseResponse {

            private static final long serialVersionUID = 927862968121036397L;

            public String vpnType;
            public String usedFlow;
            public String totalFlow;
            public String remainingFlow;
        }

        public static class Data extends BaseResponse{

            private static final long serialVersionUID = 6340360848690982541L;
            public ArrayList<VPNDetail> dataList;
            public boolean obtainRecordExist;

        }


        public Data data;
}
