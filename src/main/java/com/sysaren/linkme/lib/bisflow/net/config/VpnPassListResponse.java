/*
 * Parsed reply to the VPN white-list request. Because appInfoList is declared with Object
 * elements, Gson fills it with generic maps, lists, strings or numbers rather than typed objects.
 */
package com.sysaren.linkme.lib.bisflow.net.config;

import com.sysaren.linkme.lib.bisflow.net.http.base.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class VpnPassListResponse extends BaseResponse {

    private static final long serialVersionUID = -4555368470707980204L;

    public DataBean data;

    public static class DataBean implements Serializable {

        private static final long serialVersionUID = -3278567905161416159L;

        public List<Object> appInfoList;
    }

}
