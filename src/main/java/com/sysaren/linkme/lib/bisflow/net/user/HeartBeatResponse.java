/*
 * Result type for the heartbeat call; it adds no fields to BaseResponse and only formats the
 * inherited msg and code.
 */
package com.sysaren.linkme.lib.bisflow.net.user;

import com.sysaren.linkme.lib.bisflow.net.http.base.BaseResponse;

public class HeartBeatResponse extends BaseResponse {

    private static final long serialVersionUID = -4052005828712318243L;

    @Override
    public String toString() {
        return "HeartBeatResponse{" +
                "msg='" + msg + '\'' +
                ", code=" + code +
                '}';
    }
}
