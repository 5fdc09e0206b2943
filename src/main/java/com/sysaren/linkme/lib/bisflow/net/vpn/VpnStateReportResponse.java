/*
 * Reply type for the state report; it adds nothing to BaseResponse.
 */
package com.sysaren.linkme.lib.bisflow.net.vpn;

import com.sysaren.linkme.lib.bisflow.net.http.base.BaseResponse;

public class VpnStateReportResponse extends BaseResponse {


    private static final long serialVersionUID = -1791621804039612412L;
}
