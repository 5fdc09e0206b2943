/*
 * Receives VPN and node state changes as an integer code plus message.
 */
package com.sysaren.linkme.lib.bisflow.port;

public interface IVpnStateListener {

    void onVpnStateChange(int state, String msg);

    void onNodeStateChange(int state, String msg);
}
