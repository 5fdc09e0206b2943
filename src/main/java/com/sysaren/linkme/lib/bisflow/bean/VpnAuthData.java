/*
 * Immutable snapshot of one auth entry, taken by copying the JsonBean's fields at construction.
 * Later changes to the bean do not reach this object. The bean's authKey is stored as password,
 * and dns is the only field given a non-null fallback. The pass list is the one mutable part.
 */
package com.sysaren.linkme.lib.bisflow.bean;

import com.sysaren.linkme.lib.bisflow.net.vpn.AuthResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * VPN鉴权数据，由鉴权返回的一条 {@link AuthResponse.DataBean.JsonBean} 构成
 */
public class VpnAuthData implements Serializable {

    private static final long serialVersionUID = 5215627374352409521L;

    private String ip;
    private String port;
    private String password;
    private String token;
    private String cpOrderNo;
    private String protocolType;
    private String packageName;
    private String orderPlatform;
    private String flowLimit;
    private String flowCurrent;
    private String dns;
    /**
     * Starts empty, and getPassList hands out this same list, so entries a caller adds become part
     * of this object.
     */
    private List<String> passList = new ArrayList<>();

    /**
     * json must not be null. Every field except dns keeps whatever the bean held, null included.
     */
    public VpnAuthData(AuthResponse.DataBean.JsonBean json) {
        ip = json.ip;
        port = json.port;
        // The bean's authKey is exposed under the name password through getPassword.
        password = json.authKey;
        token = json.token;
        cpOrderNo = json.cpOrderNo;
        protocolType = json.protocolType;
        packageName = json.packageName;
        orderPlatform = json.orderPlatform;
        flowLimit = json.flowLimit;
        flowCurrent = json.flowCurrent;
        // Normalised so that getDns never returns null; a missing dns becomes "".
        dns = json.dns == null ? "" : json.dns;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public String getCpOrderNo() {
        return cpOrderNo;
    }

    public String getProtocolType() {
        return protocolType;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getPassList() {
        return passList;
    }

    public String getOrderPlatform() {
        return orderPlatform;
    }

    public String getFlowLimit() {
        return flowLimit;
    }

    public String getFlowCurrent() {
        return flowCurrent;
    }

    public String getDns() {
        return dns;
    }

    @Override
    public String toString() {
        // Prints only the endpoint, package, protocol and order number, leaving out password,
        // token and the flow figures.
        return "VpnAuthData{" +
                "ip='" + ip + '\'' +
                ", port='" + port + '\'' +
                ", packageName='" + packageName + '\'' +
                ", protocolType='" + protocolType + '\'' +
                ", cpOrderNo='" + cpOrderNo + '\'' +
                '}';
    }
}
