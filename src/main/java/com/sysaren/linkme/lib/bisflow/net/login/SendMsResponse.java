/*
 * Reply to the send-message request that adds a success flag beside code and msg; toString prints
 * all three without quotes.
 */
package com.sysaren.linkme.lib.bisflow.net.login;

import com.sysaren.linkme.lib.bisflow.net.http.base.BaseResponse;

public class SendMsResponse extends BaseResponse {
    private static final long serialVersionUID = 8134555078336295847L;

    public boolean success;

    @Override
    public String toString() {
        return "SendMsResponse{" +
                "code=" + code +
                " msg=" + msg +
                " success=" + success +
                '}';
    }
}
