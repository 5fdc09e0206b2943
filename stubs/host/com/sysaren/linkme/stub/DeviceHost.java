/*
 * The device's part of a VPN run under Robolectric, shared by the tests and the runs: a data dir
 * short enough for Unix socket paths (107 characters at most; Robolectric's is longer), owned as
 * on a device by the app's uid, VPN consent given, and the consent activity and VPN service that
 * startVpn() starts built and run as the system would.
 */
package com.sysaren.linkme.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sysaren.linkme.lib.bisflow.service.ShadowSocksVpnService;
import com.sysaren.linkme.lib.bisflow.ui.VpnActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class DeviceHost {

    /** gives the app a short data dir and VPN consent; returns the data dir */
    public static File prepare(Application app) throws IOException {
        File dataDir = new File(Files.createTempDirectory("bf").toFile(), app.getPackageName());
        app.getApplicationInfo().dataDir = dataDir.getPath();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.uid =
                (Integer) Files.getAttribute(Files.createDirectories(dataDir.toPath()), "unix:uid");
        ShadowVpnService.setPrepareResult(null);
        return dataDir;
    }

    /** runs what startVpn() started: the consent activity, then the VPN service it starts */
    public static ShadowSocksVpnService runVpn(Application app) {
        Robolectric.buildActivity(VpnActivity.class, shadowOf(app).getNextStartedActivity()).create();
        Intent start = shadowOf(app).getNextStartedService();
        if (!"action.vpn.start".equals(start.getAction())) {
            throw new AssertionError("expected action.vpn.start but was " + start);
        }
        return Robolectric.buildService(ShadowSocksVpnService.class, start).create().startCommand(0, 1).get();
    }
}
