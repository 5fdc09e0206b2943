/*
 * Result of a request as a code, a message and an optional throwable; isSuccess accepts only codes
 * 200 through 299, so 200 passes while 199 and 300 fail.
 */
package com.sysaren.linkme.lib.bisflow.net.http.base;

public class BaseStatus {

    public int code;
    public String msg;
    public Throwable error;

    public BaseStatus(int code, String msg, Throwable error) {
        this.code = code;
        this.msg = msg;
        this.error = error;
    }

    public boolean isSuccess() {
        return code > 199 && code < 300;
    }

    @Override
    public String toString() {
        return "BaseStatus{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", e=" + error +
                '}';
    }
}
