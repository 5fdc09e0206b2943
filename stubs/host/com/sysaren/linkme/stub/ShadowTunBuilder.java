/*
 * Robolectric shadow standing in for the device's VpnService.Builder (Robolectric lacks its
 * String address and route calls and returns no interface): it takes the addresses and routes,
 * and establish() returns a real descriptor, the file <dataDir>/vpn/tun, whose appended bytes
 * play the packets that apps send into the tun.
 */
package com.sysaren.linkme.stub;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

@Implements(VpnService.Builder.class)
public class ShadowTunBuilder {

    public static final List<String> ADDRESSES = new ArrayList<>();
    public static final List<String> ROUTES = new ArrayList<>();

    @RealObject
    private VpnService.Builder builder;

    public static File tunFile() {
        return new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "vpn/tun");
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        ADDRESSES.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        ROUTES.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws FileNotFoundException {
        return ParcelFileDescriptor.open(tunFile(), ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
    }
}
