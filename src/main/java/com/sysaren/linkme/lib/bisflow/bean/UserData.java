/*
 * Serializable login result holding a nested LoginToken, the session id and the user number. The
 * fixed serialVersionUID values keep stored forms readable while the fields stay the same.
 * toString prints the session id and user number but not the token.
 */
package com.sysaren.linkme.lib.bisflow.bean;

import java.io.Serializable;

/**
 * 登录用户信息，由服务端返回的json解析得到
 */
public class UserData implements Serializable {

    private static final long serialVersionUID = 2634083745125837390L;

    public LoginToken loginToken;
    public String jsessionid;
    public String userNum;

    public static class LoginToken implements Serializable {

        private static final long serialVersionUID = -1430254963851247631L;

        public long uid;
        public String loginToken;
    }

    @Override
    public String toString() {
        return "UserData{" +
                "jsessionid='" + jsessionid + '\'' +
                ", userNum='" + userNum + '\'' +
                '}';
    }
}
