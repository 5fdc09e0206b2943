/*
 * Login reply that adds a data string to code and msg; toString puts quotes around code even
 * though it is an int.
 */
package com.sysaren.linkme.lib.bisflow.net.login;

import com.sysaren.linkme.lib.bisflow.net.http.base.BaseResponse;

public class LoginResponse extends BaseResponse {
    private static final long serialVersionUID = -2161018438790797189L;
    public String data;

    @Override
    public String toString() {
        return "LoginResponse{" +
                "code='" + code + '\'' +
                " msg='" + msg + '\'' +
                " data='" + data + '\'' +
                '}';
    }
}
