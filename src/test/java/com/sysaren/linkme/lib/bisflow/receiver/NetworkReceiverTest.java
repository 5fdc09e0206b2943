/*
 * Feeds NetworkReceiver connectivity intents built from shadow NetworkInfo objects and records
 * which listener callbacks fire. Each receive call wraps a new receiver around the one shared
 * events list, so events follow the order of the calls.
 */
package com.sysaren.linkme.lib.bisflow.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sysaren.linkme.lib.bisflow.port.INetWorkListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {

    private final List<String> events = new ArrayList<>();

    private void receive(int type, NetworkInfo.State state) {
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The NetworkInfo goes in the "networkInfo" extra, with detailed state CONNECTED for
        // CONNECTED and IDLE for any other state, the given type, subtype 0 and available set to
        // true.
        intent.putExtra("networkInfo", ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.IDLE, type, 0, true, state));
        // Only the Wi-Fi close/connect and mobile enable/disable callbacks record anything; calls
        // to the other three would not appear in events.
        new NetworkReceiver(new INetWorkListener() {
            @Override
            public void onVpnConnect() {
            }

            @Override
            public void onVpnDisconnect() {
            }

            @Override
            public void onWiFiOpen() {
            }

            @Override
            public void onWiFiClose() {
                events.add("wifiClose");
            }

            @Override
            public void onWiFiConnect() {
                events.add("wifiConnect");
            }

            @Override
            public void onMobileDataEnable() {
                events.add("dataEnable");
            }

            @Override
            public void onMobileDataDisable() {
                events.add("dataDisable");
            }
        }).onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    @Test
    public void connectivityEndStatesReachTheListener() {
        receive(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        receive(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        receive(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        receive(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        // CONNECTING is not an end state and must add no event, which is why five intents give
        // four entries.
        receive(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTING);
        assertEquals("[wifiConnect, wifiClose, dataEnable, dataDisable]", events.toString());
    }
}
