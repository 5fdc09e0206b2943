/*
 * Contract for driving the VPN: authentication, start, stop, node change, activation, and
 * registration of state listeners.
 */
package com.sysaren.linkme.lib.bisflow.port;

public interface IPaDataVpn {

    void doAuth();

    void startVpn();

    void stopVpn();

    void doChangeVpnNode();

    void doActive();

    void addVpnStateListener(IVpnStateListener vpnStateListener);

    void removeVpnStateListener(IVpnStateListener vpnStateListener);
}
