/*
 * Parsed reply that carries its payload as one unparsed string in data; toString logs it together
 * with the BaseResponse fields.
 */
package com.sysaren.linkme.lib.bisflow.net.config;

import com.sysaren.linkme.lib.bisflow.net.http.base.BaseResponse;

public class BillConfigResponse extends BaseResponse {
    public String data;

    @Override
    public String toString() {
        return "BillConfigResponse{" +
                "data='" + data + '\'' + "} " + super.toString();
    }
}
