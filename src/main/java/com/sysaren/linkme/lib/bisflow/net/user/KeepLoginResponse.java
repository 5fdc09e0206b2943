/*
 * Keep-login result; it adds a success flag and a string data payload to the code and msg
 * inherited from BaseResponse.
 */
package com.sysaren.linkme.lib.bisflow.net.user;

import com.sysaren.linkme.lib.bisflow.net.http.base.BaseResponse;

public class KeepLoginResponse extends BaseResponse{
    private static final long serialVersionUID = -335010740225747322L;

    public boolean success;
    public String data;

    @Override
    public String toString() {
        // The first three parts have no separator between them, e.g. code='0'msg='ok'data='x',
        // success=true.
        return "KeepLoginResponse{" +
                "code='" + code + '\'' +
                "msg='" + msg + '\'' +
                "data='" + data + '\'' +
                ", success=" + success +
                '}';
    }
}
