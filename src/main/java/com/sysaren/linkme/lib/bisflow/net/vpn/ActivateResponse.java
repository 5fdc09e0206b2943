/*
 * Activation result; it adds only a string data field to BaseResponse's code and msg, which
 * toString prints run together without separators.
 */
package com.sysaren.linkme.lib.bisflow.net.vpn;

import com.sysaren.linkme.lib.bisflow.net.http.base.BaseResponse;

public class ActivateResponse  extends BaseResponse {


    private static final long serialVersionUID = 1077077054973165757L;

    public String data;

    @Override
    public String toString() {
        return "ActivateResponse{" +
                "code='" + code + '\'' +
                "msg='" + msg + '\'' +
                "data='" + data + '\'' +
                '}';
    }
}
