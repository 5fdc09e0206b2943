/*
 * Models the VPN authentication reply in three levels: AuthResponse holds one DataBean, which
 * holds a list of JsonBean entries. Each JsonBean is a flat set of strings such as ip, port, dns,
 * authKey and the flow counters. DataBean extends BaseResponse, while JsonBean does not. @Keep on
 * the nested classes stops the code shrinker from removing or renaming them.
 */
package com.sysaren.linkme.lib.bisflow.net.vpn;

import android.support.annotation.Keep;

import com.sysaren.linkme.lib.bisflow.net.http.base.BaseResponse;

import java.util.ArrayList;

public class AuthResponse extends BaseResponse {

    private static final long serialVersionUID = 4972789038139176442L;

    public DataBean data;

    @Override
    public String toString() {
        // data is printed through DataBean.toString, so one log line shows the whole nested reply,
        // or data=null when it is absent.
        return "DfAuthResponse{" +
                "code='" + code + '\'' +
                ", data=" + data +
                ", msg='" + msg + '\'' +
                '}';
    }

    @Keep
    public static class DataBean extends BaseResponse {


        private static final long serialVersionUID = -2055148767205143612L;

        @Override
        public String toString() {
            // Concatenating the ArrayList prints each JsonBean through its own toString inside
            // brackets, e.g. json=[JsonBean{...}, JsonBean{...}]; a null list prints json=null.
            return "DataBean{" +
                    "json=" + json +
                    '}';
        }

        @Keep
        public static class JsonBean {

            public String authKey;
            public String baseTimeStamp ;
            public String dns;
            public String ip;
            public String port;
            public String token;
            public String code;
            public String msg;
            public String cpOrderNo;
            public String packageName;
            public String appTag;
            /**
             * The flow limit and the current usage arrive as strings, so they must be parsed
             * before any numeric comparison.
             */
            public String flowLimit;
            public String flowCurrent;
            public String areas;
            public String orderPlatform;
            public String protocolType;


            @Override
            public String toString() {
                return "JsonBean{" +
                        "appTag='" + appTag + '\'' +
                        ", areas='" + areas + '\'' +
                        ", authKey='" + authKey + '\'' +
                        ", baseTimeStamp='" + baseTimeStamp + '\'' +
                        ", cpOrderNo='" + cpOrderNo + '\'' +
                        ", flowCurrent='" + flowCurrent + '\'' +
                        ", flowLimit='" + flowLimit + '\'' +
                        ", ip='" + ip + '\'' +
                        ", packageName='" + packageName + '\'' +
                        ", port='" + port + '\'' +
                        ", token='" + token + '\'' +
                        ", code='" + code + '\'' +
                        ", msg='" + msg + '\'' +
                        ", dns='" + dns + '\'' +
                        ", orderPlatform='" + orderPlatform + '\'' +
                        ", protocolType='" + protocolType + '\'' +
                        '}';
            }
        }

        public ArrayList<JsonBean> json;
    }
}
