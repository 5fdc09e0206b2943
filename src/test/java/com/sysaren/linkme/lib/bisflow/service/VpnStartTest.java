package com.sysaren.linkme.lib.bisflow.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysaren.linkme.stub.ShadowTunBuilder;

import org.junit.Test;

import java.io.File;

public class VpnStartTest extends VpnHostTestBase {

    @Test
    public void startRunsTheServiceAndItsHelpers() throws Exception {
        start();
        assertEquals("[26.26.26.1/24]", ShadowTunBuilder.ADDRESSES.toString());
        assertTrue(new File(vpnDir, "local.acl").exists());
        assertEquals(2, helpers());
        assertEquals(20009, flow.getVpnState());
    }
}
