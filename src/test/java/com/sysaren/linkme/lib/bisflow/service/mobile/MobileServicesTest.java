/*
 * Drives the two mobile network services directly through onStartCommand. MobileControllerService
 * must register one network callback on its start action, and on its stop action remove it and
 * stop itself. SetupMobilePreService must set the network preference to mobile on start and back
 * to Wi-Fi on stop.
 */
package com.sysaren.linkme.lib.bisflow.service.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MobileServicesTest {

    /**
     * Taken from the application, so both tests inspect the manager whose shadow records the
     * callbacks and the preference.
     */
    private final ConnectivityManager connectivity =
            (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

    @Test
    public void mobileControllerRequestsCellularAndStops() {
        ServiceController<MobileControllerService> controller = Robolectric.buildService(MobileControllerService.class).create();
        controller.get().onStartCommand(new Intent("action.vpn.mobile.start"), 0, 1);
        // Exactly one callback, so the start action made a single network request.
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
        controller.get().onStartCommand(new Intent("action.vpn.mobile.stop"), 0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // After the stop action the callback count is back to zero.
        assertEquals(0, shadowOf(connectivity).getNetworkCallbacks().size());
    }

    @Test
    public void preServicePrefersMobileThenWifi() {
        SetupMobilePreService service = Robolectric.buildService(SetupMobilePreService.class).create().get();
        service.onStartCommand(new Intent("action.vpn.pre.mobile.start"), 0, 1);
        assertEquals(ConnectivityManager.TYPE_MOBILE, connectivity.getNetworkPreference());
        service.onStartCommand(new Intent("action.vpn.pre.mobile.stop"), 0, 2);
        assertEquals(ConnectivityManager.TYPE_WIFI, connectivity.getNetworkPreference());
    }
}
