/*
 * Common body fields, a message and a numeric code, that response classes extend; it is
 * Serializable with a fixed id so stored instances stay readable.
 */
package com.sysaren.linkme.lib.bisflow.net.http.base;

import java.io.Serializable;

public class BaseResponse implements Serializable {

    private static final long serialVersionUID = 4587954385453277832L;

    public String msg;
    public int code;

    @Override
    public String toString() {
        return "BaseResponse{" +
                "msg='" + msg + '\'' +
                ", code=" + code +
                '}';
    }
}
