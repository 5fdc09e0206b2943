/*
 * Starts the VPN and injects three node errors in turn: a NUL-terminated message on the flux_path
 * socket, a switch to a connected Wi-Fi network, and UDP usage messages on the udp_stat socket.
 * Each one must add exactly one entry to nodes, in that order, and the flux message must also send
 * the server one use-up report.
 */
package com.sysaren.linkme.lib.bisflow.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

public class VpnNodeErrorTest extends VpnHostTestBase {

    @Test
    public void nodeErrorsReachTheListener() throws Exception {
        start();
        try (SocketChannel flux = SocketChannel.open(StandardProtocolFamily.UNIX)) {
            flux.connect(UnixDomainSocketAddress.of(new File(vpnDir, "flux_path").getPath()));
            // The message "103|order-1" is ended by a NUL byte; order-1 is the cpOrderNo the base
            // class set, and the listener gets it back with code 1003.
            flux.write(ByteBuffer.wrap("103|order-1\0".getBytes(StandardCharsets.US_ASCII)));
            waitFor(() -> nodes.contains("1003 order-1"));
        }
        waitFor(() -> server.useUpReports.size() == 1);
        // The report's status field is compared as the string "0".
        assertEquals("0", server.useUpReports.get(0).get("status"));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast carries no extra, so the network has to be taken from the active network
        // info set just above.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> nodes.size() == 2);
        // Only the 4002 prefix is checked, not the rest of the message.
        assertTrue(nodes.get(1).startsWith("4002 "));

        // UDP use of an allowed app over the config's 100 KB limit is reported once
        for (String use : new String[]{"0|60000|30000\0", "0|20000|0\0", "0|20000|0\0"}) {
            // The byte counts add up to 90000, then 110000, then 130000, so the limit is passed on
            // the second message and the third must not add another report.
            try (SocketChannel udp = SocketChannel.open(StandardProtocolFamily.UNIX)) {
                udp.connect(UnixDomainSocketAddress.of(new File(vpnDir, "udp_stat").getPath()));
                udp.write(ByteBuffer.wrap(use.getBytes(StandardCharsets.US_ASCII)));
                // Reading up to 8 bytes waits for the reply before the next connection opens,
                // which keeps the messages in order.
                udp.read(ByteBuffer.allocate(8));
            }
        }
        waitFor(() -> nodes.size() == 3);
        assertEquals("4001 " + app.getPackageName(), nodes.get(2));
    }
}
